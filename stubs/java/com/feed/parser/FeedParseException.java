/*
 * Stand-in for the outside feed parser library (its parse error), written for this project from
 * the app's callers; not the library's code.
 */
package com.feed.parser;

public class FeedParseException extends RuntimeException {
    public FeedParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
