package com.mivorio.dev304875.app305728;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Ties a thumbnail view to the grid position it was bound for.
 */
final class ThumbnailBinding
{
  final ImageView imageView;
  final int position;

  ThumbnailBinding(ImageView view, int pos)
  {
    imageView = view;
    position = pos;
  }

  /**
   * Sets the image unless the view has been recycled for another position meanwhile.
   */
  final void apply(Drawable image)
  {
    Object tag = imageView.getTag();
    if (tag != null && tag.equals(position))
    {
      imageView.setImageDrawable(image);
      imageView.setTag(null);
    }
  }
}
