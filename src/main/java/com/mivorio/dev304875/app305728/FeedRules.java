/*
 * Base for feed layouts that build lists of parsing rules from path strings; subclasses supply the
 * item base path and field paths, and the methods here append thumbnail, media and link rules
 * under that base. Paths join the base path with child element names, where a bracketed URI
 * prefixes a namespaced element. Group paths nest under the base through getGroupPath, so changing
 * getBasePath moves every rule added here.
 */
package com.mivorio.dev304875.app305728;

import com.a.a.a.c;

import java.util.ArrayList;
import java.util.Map;

abstract class FeedRules {

    public abstract Map getFieldPaths();

    /**
     * Hook for subclass-specific rules; by default it adds nothing.
     */
    public void addExtraRules(ArrayList rules)
    {
    }

    /**
     * Rules are appended in a fixed order, and several of them write thumb. The first two
     * thumbnail paths differ only by the trailing slash in the namespace URI, so both spellings
     * are covered.
     */
    public void addMediaRules(ArrayList rules, boolean singleEntry, boolean mediaContentEnabled)
    {
        rules.add(new MrssThumbnailRule(this, c.ATTRIBUTE, (new StringBuilder()).append(getBasePath()).append("/[http://search.yahoo.com/mrss/]thumbnail").toString(), new String[] {
            "url"
        }));
        rules.add(new ThumbnailAltRule(this, c.ATTRIBUTE, (new StringBuilder()).append(getBasePath()).append("/[http://search.yahoo.com/mrss]thumbnail").toString(), new String[] {
            "url"
        }));
        rules.add(new NestedThumbnailRule(this, c.ATTRIBUTE, (new StringBuilder()).append(getBasePath()).append("/[http://search.yahoo.com/mrss/]content/[http://search.yahoo.com/mrss/]thumbnail").toString(), new String[] {
            "url"
        }));
        rules.add(new EnclosureRule(this, c.ATTRIBUTE, (new StringBuilder()).append(getBasePath()).append("/enclosure").toString(), new String[] {
            "type", "url", "length"
        }));

        // The media content rule is added only when enabled; it writes thumb only while thumb is
        // still empty.
        if(mediaContentEnabled)
            rules.add(new MediaContentRule(this, c.ATTRIBUTE, (new StringBuilder()).append(getBasePath()).append("/[http://search.yahoo.com/mrss/]content").toString(), new String[] {
                "url", "type"
            }));
        rules.add(new AtomLinkRule(this, c.ATTRIBUTE, (new StringBuilder()).append(getBasePath()).append("/[http://www.w3.org/2005/Atom]link").toString(), new String[] {
            "type", "rel", "href"
        }));
        // Text under image/url and under image itself both feed thumb.
        ParserFactory.addTextRule(rules, "thumb", (new StringBuilder()).append(getBasePath()).append("/image/url").toString());
        ParserFactory.addTextRule(rules, "thumb", (new StringBuilder()).append(getBasePath()).append("/image").toString());
        // With singleEntry, an MRSS thumbnail inside the group element is also read.
        if(singleEntry)
            rules.add(new GroupPlainThumbnailRule(this, c.ATTRIBUTE, (new StringBuilder()).append(getGroupPath()).append("/[http://search.yahoo.com/mrss/]thumbnail").toString(), new String[] {
                "url"
            }));
    }

    public abstract String getBasePath();

    /**
     * Adds group-level rules: the group thumbnail, the content url kept when its format equals
     * "5", and the uploaded and description text.
     */
    public void addGroupRules(ArrayList rules)
    {
        rules.add(new GroupThumbnailRule(this, c.ATTRIBUTE, (new StringBuilder()).append(getGroupPath()).append("/[http://search.yahoo.com/mrss/]thumbnail").toString(), new String[] {
            "url"
        }));
        rules.add(new VideoFormatRule(this, c.ATTRIBUTE, (new StringBuilder()).append(getGroupPath()).append("/[http://search.yahoo.com/mrss/]content").toString(), new String[] {
            "url", "[http://gdata.youtube.com/schemas/2007]format"
        }));
        ParserFactory.addTextRule(rules, "updated", (new StringBuilder()).append(getGroupPath()).append("/[http://gdata.youtube.com/schemas/2007]uploaded").toString());
        ParserFactory.addTextRule(rules, "description", (new StringBuilder()).append(getGroupPath()).append("/[http://search.yahoo.com/mrss/]description").toString());
    }

    public String getGroupPath()
    {
        return (new StringBuilder()).append(getBasePath()).append("/[http://search.yahoo.com/mrss/]group").toString();
    }
}
