/*
 * Maps each stored item column to a namespaced element path under an RDF item; each namespace sits
 * in brackets before the element's local name.
 */
package com.mivorio.dev304875.app305728;

import java.util.HashMap;
import java.util.Map;

/**
 * Rules for items of an RDF (RSS 1.0) feed; the date is Dublin Core's.
 */
final class RdfParser extends FeedRules {
    static final String RDF = "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF";
    static final String RSS1 = "[http://purl.org/rss/1.0/]";

    @Override
    public final Map getFieldPaths() {
        Map map = new HashMap();
        map.put("title", getBasePath() + "/" + RSS1 + "title");
        map.put("link", getBasePath() + "/" + RSS1 + "link");
        map.put("description", getBasePath() + "/" + RSS1 + "description");
        map.put("pubdate", getBasePath() + "/[http://purl.org/dc/elements/1.1/]date");
        map.put("encoded", getBasePath() + "/[http://purl.org/rss/1.0/modules/content/]encoded");
        map.put("ITEM", getBasePath());
        return map;
    }

    @Override
    public final String getBasePath() {
        // Every item field path is built on this path, so changing it moves all of them.
        return RDF + "/" + RSS1 + "item";
    }
}
