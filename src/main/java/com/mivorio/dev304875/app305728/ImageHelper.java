package com.mivorio.dev304875.app305728;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Sets an image resource decoded at the smallest power-of-two scale that still covers the screen.
 */
final class ImageHelper {

    static void setImageResource(ImageView imageView, Resources resources, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        int screen = Math.max(resources.getDisplayMetrics().widthPixels, resources.getDisplayMetrics().heightPixels);
        int size = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (size / (options.inSampleSize * 2) >= screen) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        imageView.setImageBitmap(BitmapFactory.decodeResource(resources, resId, options));
    }
}
