/*
 * Writes every value it receives straight into the item's thumb, whatever the index; FeedRules
 * adds it for the group thumbnail path only when singleEntry is set.
 */
package com.mivorio.dev304875.app305728;

import com.a.a.a.a;
import com.a.a.a.c;

final class GroupPlainThumbnailRule extends a
{
    GroupPlainThumbnailRule(FeedRules feedRules, c typeAttr, String attrName, String fldnames[])
    {
        super(typeAttr, attrName, fldnames);
        owner = feedRules;
    }

    final FeedRules owner;

    @Override
    public final void a(int i, String s, Object obj)
    {
        ItemSaver itemsaver = (ItemSaver)obj;
        itemsaver.setValue("thumb", s);
    }
}
