package com.mivorio.dev304875.app305728;

import android.view.ScaleGestureDetector;

/**
 * A pinch scales an ImageViewTouch between 1 and its max zoom; its end stores the resting scale.
 */
class TouchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
  final ImageViewTouch owner;
  
  TouchListener(ImageViewTouch imageViewTouch) {
    owner = imageViewTouch;
  }
  
  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    owner.zoomTo(Math.min(owner.getMaxZoom(), Math.max(owner.getScale() * detector.getScaleFactor(), 1f)), 0f);
    return true;
  }
  
  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {
    owner.scale = owner.getScale();
  }
}
