/*
 * Routes a GestureDetector's gestures to an ImageViewTouch: a double tap zooms to the next step
 * over 200 ms, and a drag pans the image. Both handlers consume the event.
 */
package com.mivorio.dev304875.app305728;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Double tap steps the zoom of an ImageViewTouch; a drag pans it.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
  final ImageViewTouch owner;
  
  GestureListener(ImageViewTouch imageViewTouch) {
    owner = imageViewTouch;
  }
  
  @Override
  public boolean onDoubleTap(MotionEvent e) {
    owner.zoomTo(owner.nextDoubleTapZoom(owner.getScale(), owner.getMaxZoom()), 200f);
    return true;
  }
  
  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    // GestureDetector gives the last position minus the current one, so a finger moving left gives
    // a positive distanceX, which pan uses to reveal the content to the right.
    owner.pan(distanceX, distanceY);
    return true;
  }
}
