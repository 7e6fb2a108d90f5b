/*
 * Sets thumb from each value, ignoring the index; FeedRules adds it for a thumbnail nested in MRSS
 * content on every call, whether or not media content is enabled.
 */
package com.mivorio.dev304875.app305728;

import com.a.a.a.a;
import com.a.a.a.c;

final class NestedThumbnailRule extends a {

    final FeedRules owner;

    NestedThumbnailRule(FeedRules feedRules, c typeAttr, String attrName, String fldnames[])
    {
        super(typeAttr, attrName, fldnames);
        owner = feedRules;
    }

    @Override
    public final void a(int i, String s, Object obj)
    {
        ItemSaver itemsaver = (ItemSaver)obj;
        itemsaver.setValue("thumb", s);

    }
}
