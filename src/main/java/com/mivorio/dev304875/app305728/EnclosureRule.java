package com.mivorio.dev304875.app305728;

import com.a.a.a.a;
import com.a.a.a.c;

/**
 * Sets thumb from an enclosure url only when the enclosure type contains "image". Indices other
 * than 0 and 1 are ignored.
 */
final class EnclosureRule extends a {

    final FeedRules owner;
    private String linkType = "";
    private String enclosureUrl = "";

    EnclosureRule(FeedRules feedRules, c typeAttr, String attrName, String fldnames[])
    {
        super(typeAttr, attrName, fldnames);
        owner = feedRules;
    }

    @Override
    public final void a(int i, String s, Object obj)
    {
        ItemSaver itemsaver  = (ItemSaver)obj;
        switch(i)
        {
            case 0:
                linkType = s;
                break;

            // Checks the type saved by case 0, so the type must arrive before the url for the same
            // enclosure.
            case 1:
                enclosureUrl = s;

                if(linkType != null && linkType.indexOf("image") != -1)
                    itemsaver.setValue("thumb", enclosureUrl);
                break;

            default:
                break;
        }
    }
}
