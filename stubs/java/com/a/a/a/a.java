/*
 * Stand-in for the outside feed parser library (its rule base, under the obfuscated name the app
 * uses), written for this project from the app's callers; not the library's code.
 */
package com.a.a.a;

import com.feed.parser.rules.Rule;

/**
 * A rule with its kind, path and attribute names; the callbacks do nothing until overridden.
 */
public class a implements Rule {
    private final c type;
    private final String path;
    private final String[] attributeNames;

    public a(c type, String path, String... attributeNames) {
        this.type = type;
        this.path = path;
        this.attributeNames = attributeNames;
    }

    public c getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String[] getAttributeNames() {
        return attributeNames;
    }

    public void a(int index, String value, Object userObject) {
    }

    public void a(String text, Object userObject) {
    }

    public void a(boolean isStartTag, Object userObject) {
    }
}
