/*
 * Loads the drawable at a grid position from the activity_thumbnails typed array of the current
 * Resources, which setResources can replace.
 */
package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Provides the dashboard thumbnail of each grid position from the activity_thumbnails array.
 */
final class ThumbnailProvider
{
  private Resources resources;

  ThumbnailProvider(Context ctx)
  {
    resources = ctx.getResources();
  }

  final void setResources(Resources res)
  {
    resources = res;
  }

  final Drawable getThumbnail(int position)
  {
    // The array is obtained again on every call and recycled in finally, so it is released even
    // when getDrawable throws.
    TypedArray icons = resources.obtainTypedArray(R.array.activity_thumbnails);
    try
    {
      return icons.getDrawable(position);
    }
    finally
    {
      icons.recycle();
    }
  }
}
