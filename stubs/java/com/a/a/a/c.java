/*
 * Stand-in for the outside feed parser library (its rule kinds, under the obfuscated name the app
 * uses), written for this project from the app's callers; not the library's code.
 */
package com.a.a.a;

public enum c {
    ATTRIBUTE,
    CHARACTER,
    TAG
}
