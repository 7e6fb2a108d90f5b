/*
 * Answers the View query canScrollHorizontally for a zoomable image. It reports true only when the
 * image is zoomed above 1, is at least as wide as the view, and computeEdges still lets it move in
 * the requested direction.
 */
package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

public class ImageViewTouchViewPager extends ImageViewTouch {
  
  public ImageViewTouchViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  
  @Override
  public boolean canScrollHorizontally(int direction) {
    if (scale <= 1.0) {
      return false;
    }
    final int viewWidth = this.getWidth();
    
    final RectF displayRect = getBitmapRect();
    
    if (displayRect.width() < viewWidth)
    {
      return false;
    }
    
    // Direction goes in as a trial horizontal offset; computeEdges adjusts it against displayRect.
    // A nonzero offset reduced to 0 means the image already touches that edge. Direction 0 always
    // reaches the final true.
    final RectF panRect = new RectF(direction, 0, 0, 0);
    
    EdgeSide toCheck = EdgeSide.NONE;
    if (direction < 0)
      toCheck = EdgeSide.RIGHT;
    else if (direction > 0)
      toCheck = EdgeSide.LEFT;
    
    computeEdges(displayRect, panRect);
    
    if (panRect.left == 0 && toCheck != EdgeSide.NONE)
    {
      if (toCheck == EdgeSide.RIGHT)
      {
        return false;
      }
      else {
        return false;
      }
    }
    return true;
  }
  
}
