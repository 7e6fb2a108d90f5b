/*
 * Stand-in for the outside feed parser library (its parser), written for this project from the
 * app's callers on the platform's XmlPullParser; not the library's code.
 */
package com.feed.parser;

import android.util.Xml;

import com.a.a.a.c;
import com.feed.parser.rules.Rule;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs rules over a namespace-aware pull parse. Any error, reading included, is thrown as
 * FeedParseException.
 */
public class FeedParser {
    private final Map rulesByPath = new HashMap();
    private volatile boolean stopped = false;

    public FeedParser(Rule... rules) {
        for (Rule rule : rules) {
            List list = (List) rulesByPath.get(rule.getPath());
            if (list == null) {
                list = new ArrayList();
                rulesByPath.put(rule.getPath(), list);
            }
            list.add(rule);
        }
    }

    public void stop() {
        stopped = true;
    }

    public void parse(InputStream in, Object userObject) {
        StringBuilder path = new StringBuilder();
        ArrayList lengths = new ArrayList();
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            xpp.setInput(in, null);
            for (int event = xpp.next(); event != XmlPullParser.END_DOCUMENT && !stopped; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG) {
                    lengths.add(Integer.valueOf(path.length()));
                    path.append('/');
                    String ns = xpp.getNamespace();
                    if (ns != null && ns.length() > 0)
                        path.append('[').append(ns).append(']');
                    path.append(xpp.getName());
                    List rules = (List) rulesByPath.get(path.toString());
                    if (rules != null) {
                        for (int r = 0; r < rules.size(); r++) {
                            Rule rule = (Rule) rules.get(r);
                            if (rule.getType() == c.TAG) {
                                rule.a(true, userObject);
                            } else if (rule.getType() == c.ATTRIBUTE) {
                                String[] names = rule.getAttributeNames();
                                for (int i = 0; i < names.length; i++)
                                    rule.a(i, attribute(xpp, names[i]), userObject);
                            }
                        }
                    }
                } else if (event == XmlPullParser.TEXT) {
                    List rules = (List) rulesByPath.get(path.toString());
                    if (rules != null && !xpp.isWhitespace()) {
                        for (int r = 0; r < rules.size(); r++) {
                            Rule rule = (Rule) rules.get(r);
                            if (rule.getType() == c.CHARACTER)
                                rule.a(xpp.getText(), userObject);
                        }
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    List rules = (List) rulesByPath.get(path.toString());
                    if (rules != null) {
                        for (int r = 0; r < rules.size(); r++) {
                            Rule rule = (Rule) rules.get(r);
                            if (rule.getType() == c.TAG)
                                rule.a(false, userObject);
                        }
                    }
                    path.setLength(((Integer) lengths.remove(lengths.size() - 1)).intValue());
                }
            }
        } catch (XmlPullParserException e) {
            throw new FeedParseException(e.getMessage(), e);
        } catch (IOException e) {
            throw new FeedParseException(e.getMessage(), e);
        }
    }

    private static String attribute(XmlPullParser xpp, String name) {
        if (name.startsWith("[")) {
            int end = name.indexOf(']');
            return xpp.getAttributeValue(name.substring(1, end), name.substring(end + 1));
        }
        return xpp.getAttributeValue(null, name);
    }
}
