/*
 * Moves a PullToRefreshBase header from startValue to endValue by re-posting itself on a Handler
 * about every 16 ms. Each run eases the position over 190 ms and stops once it reaches endValue or
 * stop is called.
 */
package com.mivorio.dev304875.app305728;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

final class HeaderScrollAnimator implements Runnable {
    private int currentScroll;
    private final Handler handler;
    private boolean running;
    private final int startValue;
    /**
     * -1 means not started. The first run only records the time and does not move the header.
     */
    private long startTime = -1;
    final PullToRefreshBase target;
    private final Interpolator interpolator;
    private final int endValue;

    public HeaderScrollAnimator(PullToRefreshBase target, Handler handler, int startValue, int endValue) {
        this.target = target;
        this.running = true;
        this.currentScroll = -1;
        this.handler = handler;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = new AccelerateDecelerateInterpolator();
    }

    /**
     * Removes any pending post, so the header stays wherever it was last set.
     */
    public final void stop() {
        this.running = false;
        this.handler.removeCallbacks(this);
    }

    public void run() {
        if (this.startTime == -1) {
            this.startTime = System.currentTimeMillis();
        } else {
            // Elapsed ms times 1000 over 190 is clamped to 0–1000 and scaled to a 0–1 fraction.
            // For example, start -200, end 0 and 95 ms elapsed give fraction 0.5, eased to 0.5, so
            // the scroll is -200 - round(0.5 × -200) = -100.
            this.currentScroll = this.startValue - Math.round(this.interpolator.getInterpolation(Math.max(Math.min(((System.currentTimeMillis() - this.startTime) * 1000) / 190, 1000), 0) / 1000.0f) * (this.startValue - this.endValue));
            this.target.setHeaderScroll(currentScroll);
        }
        if (this.running && this.endValue != this.currentScroll) {
            this.handler.postDelayed(this, 16);
        }
    }
}
