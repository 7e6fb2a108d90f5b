/*
 * Follows the same url-then-type steps as MediaContentRule but sets only media_link, never thumb;
 * Rss20ItemRules adds it for item media content when enabled.
 */
package com.mivorio.dev304875.app305728;

import com.a.a.a.a;
import com.a.a.a.c;

final class MediaLinkRule extends a {

    final Rss20ItemRules owner;

    private String mediaLink = "";
    private String mediaType = "";

    MediaLinkRule(Rss20ItemRules rss20ItemRules, c typeAttr, String attrName, String... fldnames)
    {
        super(typeAttr, attrName, fldnames);
        owner = rss20ItemRules;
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
            // The url is the one stored at index 0; if the type comes first, the previous url or
            // an empty string is written.
            if(mediaType != null && mediaType.indexOf("image") != -1)
                itemsaver.setValue("media_link", mediaLink);
            break;
        }
    }
}
