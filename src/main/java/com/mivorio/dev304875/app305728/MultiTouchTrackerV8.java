/*
 * Tracks pinches with a ScaleGestureDetector that is created on the first touch event and reports
 * to the listener. isMultiTouch stays false until that detector exists.
 */
package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The tracker for API 8 and later: a ScaleGestureDetector reporting to the listener.
 */
class MultiTouchTrackerV8 extends MultiTouchTracker {
  private final Context context;
  private ScaleGestureDetector detector;
  
  MultiTouchTrackerV8(Context context) {
    this.context = context;
  }
  
  @Override
  boolean isMultiTouch() {
    return detector != null && detector.isInProgress();
  }
  
  @Override
  boolean onTouchEvent(MotionEvent event) {
    // Created lazily so a listener assigned after construction is used. Later changes to listener
    // are not picked up.
    if (detector == null) detector = new ScaleGestureDetector(context, listener);
    return detector.onTouchEvent(event);
  }
}
