package com.mivorio.dev304875.app305728;

import java.util.HashMap;
import java.util.Map;

/**
 * Rules for the channel of an RDF (RSS 1.0) feed: its image, a sibling of the channel element.
 */
final class RdfChannelParser extends FeedRules {

    @Override
    public final Map getFieldPaths() {
        Map map = new HashMap();
        map.put("channel_image", RdfParser.RDF + "/" + RdfParser.RSS1 + "image/" + RdfParser.RSS1 + "url");
        return map;
    }

    @Override
    public final String getBasePath() {
        return RdfParser.RDF + "/" + RdfParser.RSS1 + "channel";
    }
}
