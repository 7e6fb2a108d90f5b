/*
 * Scrolls the given view to the activity's saved track-info vertical offset, with x at 0; the
 * offset is read when the task runs, not when it is built.
 */
package com.mivorio.dev304875.app305728;

import android.widget.ScrollView;

final class ScrollToPositionTask
    implements Runnable {

    final Radio44754 activity;
    final ScrollView scrollView;

    ScrollToPositionTask(Radio44754 radio, ScrollView scrollview)
    {
        activity = radio;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
