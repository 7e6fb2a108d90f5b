package com.mivorio.dev304875.app305728;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Sets an image resource decoded from the given resources.
 */
final class ImageHelper {

    static void setImageResource(ImageView imageView, Resources resources, int resId) {
        imageView.setImageBitmap(BitmapFactory.decodeResource(resources, resId));
    }
}
