package com.mivorio.dev304875.app305728;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Follows the touch events of a view and reports pinches to its listener.
 */
abstract class MultiTouchTracker {
  ScaleGestureDetector.OnScaleGestureListener listener;
  
  abstract boolean isMultiTouch();
  
  abstract boolean onTouchEvent(MotionEvent event);
}
