/*
 * Stand-in for the outside feed parser library the app was built with (its rule interface), written
 * for this project from the app's callers; not the library's code.
 */
package com.feed.parser.rules;

import com.a.a.a.c;

/**
 * A rule the parser runs at one path, "/" + ("[" + namespace + "]") + name per level.
 */
public interface Rule {
    c getType();

    String getPath();

    /** Attribute names ("[namespace]name" for a namespaced one), for ATTRIBUTE rules. */
    String[] getAttributeNames();

    /** ATTRIBUTE: once per name of getAttributeNames(), in order; value null when absent. */
    void a(int index, String value, Object userObject);

    /** CHARACTER: the text of an element at the path. */
    void a(String text, Object userObject);

    /** TAG: the start and the end of an element at the path. */
    void a(boolean isStartTag, Object userObject);
}
