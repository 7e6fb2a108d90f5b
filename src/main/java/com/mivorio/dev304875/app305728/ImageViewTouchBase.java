/*
 * ImageView that draws its drawable through a matrix. getImageViewMatrix fits the image centred in
 * the view, then applies suppMatrix, which holds the user's zoom and pan. pan and zoom change
 * suppMatrix, clamp it through computeEdges and push the combined matrix to the view. zoomTo
 * animates the zoom with handler posts on the thread that created the view. Subclasses can hook
 * onScaleChanged.
 */
package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fits its image into the view and zooms and pans it with a matrix.
 */
public class ImageViewTouchBase extends ImageView {
  /**
   * Starts as the identity matrix, so scale 1 means the fitted size. getScale reads only its x
   * scale, which zoom keeps equal to the y scale.
   */
  protected final Matrix suppMatrix = new Matrix();
  private final Matrix displayMatrix = new Matrix();
  /**
   * Reused buffer, so getScale allocates nothing.
   */
  private final float[] values = new float[9];
  protected final Handler handler = new Handler();
  /**
   * Offered to callers through getMaxZoom; zoomTo does not clamp to it itself.
   */
  protected float maxZoom = 3f;
  
  public ImageViewTouchBase(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }
  
  protected void init() {
    // With the MATRIX scale type, the matrix given to setImageMatrix controls how the image is
    // drawn.
    setScaleType(ScaleType.MATRIX);
  }
  
  protected void onScaleChanged(float scale) {
  }
  
  public float getScale() {
    suppMatrix.getValues(values);
    return values[Matrix.MSCALE_X];
  }
  
  public float getMaxZoom() {
    return maxZoom;
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Re-clamps after layout, because the fit and the edges depend on the view's size.
    pan(0, 0);
  }
  
  protected Matrix getImageViewMatrix() {
    final Drawable drawable = getDrawable();
    displayMatrix.reset();
    // Drawables without an intrinsic size are not fitted; only suppMatrix applies to them.
    if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
      final float width = drawable.getIntrinsicWidth();
      final float height = drawable.getIntrinsicHeight();
      // Example: a 400x200 image in a 200x200 view gives fit = min(0.5, 1) = 0.5, so it is drawn
      // 200x100 and shifted by (0, 50) to centre it.
      final float fit = Math.min(getWidth() / width, getHeight() / height);
      displayMatrix.setScale(fit, fit);
      displayMatrix.postTranslate((getWidth() - width * fit) / 2, (getHeight() - height * fit) / 2);
    }
    // postConcat applies suppMatrix after the fit, so zoom and pan act in view coordinates.
    displayMatrix.postConcat(suppMatrix);
    return displayMatrix;
  }
  
  /**
   * The screen rectangle the drawable covers under the full matrix; null when there is no
   * drawable.
   */
  public RectF getBitmapRect() {
    final Drawable drawable = getDrawable();
    if (drawable == null) return null;
    final RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    getImageViewMatrix().mapRect(rect);
    return rect;
  }
  
  /**
   * Clamps the scroll in delta (View's sign: a positive left reveals what lies right) so the image
   * keeps covering the view, or centres it on an axis where it is smaller than the view.
   */
  protected void computeEdges(RectF bitmapRect, RectF delta) {
    delta.left = clampScroll(delta.left, bitmapRect.left, bitmapRect.right, getWidth());
    delta.top = clampScroll(delta.top, bitmapRect.top, bitmapRect.bottom, getHeight());
  }
  
  private static float clampScroll(float scroll, float start, float end, int size) {
    // If the image is smaller than the view, the result is a scroll that centres it. Example:
    // start 10, end 110, size 200 gives 10 - 50 = -40; pan translates by +40, so the image spans
    // 50 to 150.
    if (end - start < size) return start - (size - (end - start)) / 2;
    // Otherwise the scroll stays between start and end minus size, rounded, so no gap opens at
    // either edge. Example: start -100, end 300, size 200 clamps the scroll to [-100, 100].
    return Math.max(Math.round(start), Math.min(scroll, Math.round(end) - size));
  }
  
  protected void pan(float dx, float dy) {
    final RectF bitmapRect = getBitmapRect();
    if (bitmapRect != null) {
      // Only left and top carry the requested scroll; right and bottom stay unused.
      final RectF delta = new RectF(dx, dy, 0, 0);
      computeEdges(bitmapRect, delta);
      // Negated, because a positive scroll moves the content the opposite way.
      suppMatrix.postTranslate(-delta.left, -delta.top);
    }
    setImageMatrix(getImageViewMatrix());
  }
  
  private void zoom(float scale) {
    // Turns the absolute target scale into a factor on the current one; for example, going from
    // 1.5 to 3 gives 2.
    final float factor = scale / getScale();
    // Scaling about the view centre keeps the centred point fixed; pan then re-clamps the edges.
    suppMatrix.postScale(factor, factor, getWidth() / 2f, getHeight() / 2f);
    pan(0, 0);
    onScaleChanged(scale);
  }
  
  /**
   * Zooms about the view's centre to scale, eased over durationMs (at once when 0).
   */
  protected void zoomTo(final float scale, final float durationMs) {
    // A zero or negative duration zooms at once.
    if (durationMs <= 0) {
      zoom(scale);
      return;
    }
    final long start = SystemClock.uptimeMillis();
    final float from = getScale();
    handler.post(new Runnable() {
      public void run() {
        // Clamped so the last frame lands exactly on the target scale. Frames repeat every 10 ms
        // until elapsed reaches durationMs.
        final float elapsed = Math.min(durationMs, SystemClock.uptimeMillis() - start);
        // Easing.apply gets the elapsed time, the total change and the duration. Each frame zooms
        // to an absolute scale, not by a step.
        zoom(from + Easing.apply(elapsed, scale - from, durationMs));
        if (elapsed < durationMs) handler.postDelayed(this, 10);
      }
    });
  }
}
