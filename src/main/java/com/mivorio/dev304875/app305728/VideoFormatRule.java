/*
 * Keeps a group content url and sets it as media_link only when the next value, the format, equals
 * the string "5"; any other format leaves media_link as it was.
 */
package com.mivorio.dev304875.app305728;

import com.a.a.a.a;
import com.a.a.a.c;

final class VideoFormatRule extends a {

    final FeedRules owner;

    private String mediaLink = "";
    private String mediaType = "";

    VideoFormatRule(FeedRules feedRules, c typeAttr, String attrName, String fldnames[])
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
                // The comparison is on text, so a null format or one with extra spaces does not
                // match.
                if(mediaType != null && mediaType.equals("5"))
                    itemsaver.setValue("media_link", mediaLink);
                break;
        }
    }
}
