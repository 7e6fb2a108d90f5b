/*
 * Reads a media content url and then its type; when the type contains "image", the saved url
 * becomes media_link and, if thumb is still empty, thumb as well.
 */
package com.mivorio.dev304875.app305728;

import com.a.a.a.a;
import com.a.a.a.c;

final class MediaContentRule extends a {

    final FeedRules owner;

    private String mediaLink = "";
    private String mediaType = "";

    MediaContentRule(FeedRules feedRules, c typeAttr, String attrName, String fldnames[])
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
        default:
            break;

        case 0:
            mediaLink = s;
            break;

        case 1:
            mediaType = s;
            if(mediaType != null && mediaType.indexOf("image") != -1)
            {
                // The empty check keeps a thumbnail already set for the item; if thumb is null,
                // equals returns false and thumb is left as it is.
                if("".equals(itemsaver.thumb))
                    itemsaver.setValue("thumb", mediaLink);
                itemsaver.setValue("media_link", mediaLink);
            }
            break;
        }
    }
}
