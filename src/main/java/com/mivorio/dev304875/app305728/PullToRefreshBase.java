/*
 * A vertical layout whose child view is created by the subclass, paired with a header text view
 * whose height is the pull distance. onInterceptTouchEvent takes over a gesture once the child
 * shows its top and the finger moves down past the touch slop. onTouchEvent then opens the header
 * by half the finger's travel. Released at or beyond the header height, it enters refreshing and
 * calls the listener; otherwise the header animates closed, and onRefreshComplete later ends a
 * refresh.
 */
package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a refreshable view under a header that a downward pull reveals; pulled past the header's
 * height and let go, it refreshes and tells its OnRefreshListener.
 */
abstract class PullToRefreshBase extends LinearLayout {

    interface OnRefreshListener {
        void onRefresh();
    }

    protected final View refreshableView;
    protected final TextView header;
    private final int headerHeight;
    private final int touchSlop;
    private final Handler handler = new Handler();
    private HeaderScrollAnimator animator;
    private OnRefreshListener listener;
    private boolean refreshing = false;
    private boolean pulling = false;
    private float downY;
    private int headerScroll = 0;

    PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 56 density-independent pixels converted to physical pixels: the pull distance that
        // triggers a refresh and the height the header rests at while refreshing.
        headerHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(android.view.Gravity.CENTER);
        header.setText(R.string.pull_to_refresh_pull);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starts with the header closed.
        setHeaderScroll(0);
    }

    protected abstract View createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its top, so a pull may start. */
    protected abstract boolean isReadyForPull();

    public final View getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows the header as refreshing, without telling the listener. */
    public final void setRefreshing() {
        refreshing = true;
        header.setText(R.string.pull_to_refresh_refreshing);
        smoothScrollTo(headerHeight);
    }

    /** Ends refreshing and hides the header. */
    public final void onRefreshComplete() {
        refreshing = false;
        header.setText(R.string.pull_to_refresh_pull);
        smoothScrollTo(0);
    }

    /** Opens the header by the given height in pixels. */
    final void setHeaderScroll(int y) {
        headerScroll = y;
        header.setHeight(y);
    }

    private void smoothScrollTo(int y) {
        // Stops any running animation first so two animators never drive the header at once.
        if (animator != null)
            animator.stop();
        animator = new HeaderScrollAnimator(this, handler, headerScroll, y);
        handler.post(animator);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            // Each gesture starts unclaimed; a pull is only recognised on a later move.
            pulling = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing && isReadyForPull()
                && event.getY() - downY > touchSlop) {
            pulling = true;
        }
        // Returning true takes the rest of the gesture from the child, so it arrives in
        // onTouchEvent.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling)
            return false;
        // Halved so the header opens at half the finger's travel: for example, a 224-pixel drag at
        // density 2 gives 112, exactly the header height, so releasing there refreshes.
        float pulled = (event.getY() - downY) / 2;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderScroll((int) Math.max(0, pulled));
                header.setText(pulled >= headerHeight ? R.string.pull_to_refresh_release : R.string.pull_to_refresh_pull);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // A cancelled gesture never refreshes, even when pulled far enough.
                if (pulled >= headerHeight && event.getAction() == MotionEvent.ACTION_UP) {
                    setRefreshing();
                    // Requires setOnRefreshListener to have been called.
                    listener.onRefresh();
                } else {
                    smoothScrollTo(0);
                }
                return true;
        }
        return true;
    }
}
