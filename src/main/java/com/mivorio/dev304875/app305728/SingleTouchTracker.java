package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The tracker for platforms without multi-touch: there is never a pinch.
 */
class SingleTouchTracker extends MultiTouchTracker {
  
  SingleTouchTracker(Context context) {
  }
  
  @Override
  boolean isMultiTouch() {
    return false;
  }
  
  @Override
  boolean onTouchEvent(MotionEvent event) {
    return false;
  }
}
