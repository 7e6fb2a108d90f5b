/*
 * Copies Atom link attributes into an item: type and rel are kept in fields, and only the href
 * call writes anything. An image type with rel enclosure sets media_link and thumb to href, and a
 * null or text/html type with a null, self or alternate rel sets link.
 */
package com.mivorio.dev304875.app305728;

import com.a.a.a.a;
import com.a.a.a.c;

final class AtomLinkRule extends a {

  final FeedRules owner;

    private String linkType = "";
    private String linkRel = "";
    private String href = "";

    AtomLinkRule(FeedRules feedRules, c typeAttr, String attrName, String fldnames[])
    {
        super(typeAttr, attrName, fldnames);
        owner = feedRules;
    }

    @Override
    public final void a(int i, String s, Object obj)
    {
        ItemSaver itemsaver = (ItemSaver)obj;
        switch(i)
        {

            case 0:
                linkType = s;
                break;

            case 1:
                linkRel = s;
                break;

            case 2:
                // Both checks below use the type and rel kept from earlier calls; until they are
                // set they are empty strings, which pass neither check.
                href = s;

                if(linkType != null && linkType.indexOf("image") != -1)
                {
                    if(linkRel != null && linkRel.equals("enclosure"))
                    {
                        itemsaver.setValue("media_link", href);
                        itemsaver.setValue("thumb", href);
                    }
                }

                if(linkType == null || linkType.equals("text/html"))
                {
                    if(linkRel == null || linkRel.equals("self") || linkRel.equals("alternate"))
                        itemsaver.setValue("link", s);
                }
                break;
        }
    }
}
