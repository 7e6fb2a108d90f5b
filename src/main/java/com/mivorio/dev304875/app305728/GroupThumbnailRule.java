/*
 * Sets the item's thumb to each value it receives, ignoring the index; addGroupRules registers it
 * on the url of the MRSS group thumbnail.
 */
package com.mivorio.dev304875.app305728;

import com.a.a.a.a;
import com.a.a.a.c;

final class GroupThumbnailRule extends a {
    final FeedRules owner;

    GroupThumbnailRule(FeedRules feedRules, c typeAttr, String attrName, String fldnames[]) {
        super(typeAttr, attrName, fldnames);
        owner = feedRules;
    }

    @Override
    public final void a(int i, String s, Object obj) {
        ItemSaver itemsaver = (ItemSaver) obj;
        itemsaver.setValue("thumb", s);
    }
}
