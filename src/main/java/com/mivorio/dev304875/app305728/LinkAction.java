/*
 * Three choices for handling a link: show content, in-app, or browser.
 */
package com.mivorio.dev304875.app305728;

public enum LinkAction {
    SHOW_RSS_CONTENT,
    OPEN_LINK_IN_APP,
    OPEN_LINK_IN_BROWSER;
}
