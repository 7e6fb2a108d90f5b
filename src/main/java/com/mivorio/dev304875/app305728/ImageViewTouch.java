/*
 * Provides a zoomable image view driven by touch. Each event goes first to a touch tracker, then
 * to a GestureDetector only while a single finger is down. init picks the tracker and detector
 * form by API level and sets the double-tap zoom step. On any finger lift the scale is clamped
 * back into the range from 1 to the maximum zoom.
 */
package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
  protected GestureDetector gestureDetector;
  MultiTouchTracker touchTracker;
  protected GestureListener gestureListener;
  protected TouchListener touchListener;
  
  public ImageViewTouch(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  /**
   * Cycles double-tap zoom in zoomStep increments, then back to 1. With maxZoom 3 and zoomStep 1:
   * from 1, 2+1≤3 gives 2; from 2, 2+2>3 gives 3 and switches to zoom out; the next call returns
   * 1.
   */
  protected final float nextDoubleTapZoom(float currentZoom, float maxZoom) {
    final float nextZoom;
    if (zoomState == 1) {
      if (zoomStep * 2 + currentZoom <= maxZoom) {
        nextZoom = currentZoom + zoomStep;
      } else {
        nextZoom = maxZoom;
        zoomState = -1; // zoom out next
      }
    } else {
      nextZoom = 1;
      zoomState = 1; // zoom in next
    }
    return nextZoom;
  }
  
  protected int touchSlop;
  /**
   * Last scale reached outside multi-touch, kept by onScaleChanged.
   */
  protected float scale;
  protected int zoomState;
  protected float zoomStep;
  protected boolean pinching;
  
  @Override
  protected final void init() {
    super.init();
    touchSlop = ViewConfiguration.getTouchSlop();
    
    gestureListener = new GestureListener(this);
    touchListener = new TouchListener(this);
    
    MultiTouchTracker tracker;
    final Context context = getContext();
    // Build.VERSION.SDK is a string, so it is parsed before comparing; older platforms get a
    // single-touch tracker.
    if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
      tracker = new SingleTouchTracker(context);
    } else {
      tracker = new MultiTouchTrackerV8(context);
    }
    tracker.listener = touchListener;
    touchTracker = tracker;
    
    if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
      gestureDetector = new GestureDetector(getContext(), gestureListener);
    } else {
      // The last argument makes the detector ignore multi-touch input.
      gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
    }
    
    scale = 1;
    zoomState = 1;
    // Three steps from zoom 1 would reach the maximum zoom.
    zoomStep = getMaxZoom() / 3;
  }
  
  @Override
  protected final void onScaleChanged(float newScale) {
    super.onScaleChanged(newScale);
    if (!touchTracker.isMultiTouch()) scale = newScale;
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    touchTracker.onTouchEvent(event);
    
    // single-finger gestures are only handled while no multi-touch is in progress
    if (!touchTracker.isMultiTouch()) gestureDetector.onTouchEvent(event);
    
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN:
        pinching = false;
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
        
        // Scale below 1 snaps back quickly, while overshoot past the maximum is eased back more
        // slowly.
        if (getScale() < 1f) {
          zoomTo(1f, 50f);
        }
        if (getScale() > getMaxZoom()) {
          zoomTo(getMaxZoom(), 500f);
        }
        
        break;
    }
    
    // Every event is consumed, so parents never receive these touches directly.
    return true;
  }
  
}
