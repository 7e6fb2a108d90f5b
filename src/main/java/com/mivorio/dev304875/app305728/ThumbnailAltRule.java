/*
 * Sets thumb from each value, ignoring the index; FeedRules registers it on the MRSS thumbnail
 * path whose namespace has no trailing slash.
 */
package com.mivorio.dev304875.app305728;

import com.a.a.a.a;
import com.a.a.a.c;

final class ThumbnailAltRule extends a {

    final FeedRules owner;

    ThumbnailAltRule(FeedRules feedRules, c typeAttr, String attrName, String fldnames[])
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
