/*
 * Copies each value it receives into the item's thumb, whatever the index; FeedRules registers it
 * on the MRSS thumbnail url under the item base path.
 */
package com.mivorio.dev304875.app305728;

import com.a.a.a.a;
import com.a.a.a.c;

final class MrssThumbnailRule extends a {

    final FeedRules owner;

    MrssThumbnailRule(FeedRules feedRules, c typeAttr, String attrName, String fldnames[])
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
