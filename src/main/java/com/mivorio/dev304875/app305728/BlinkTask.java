package com.mivorio.dev304875.app305728;

import android.view.View;

/**
 * Each run toggles the current time view between visible and invisible. Nothing happens
 * while the view is null.
 */
final class BlinkTask
    implements Runnable {

    final Radio44754 activity;

    BlinkTask(Radio44754 radio)
    {
        activity = radio;
    }

    @Override
    public final void run()
    {
        if(activity.timeCurrentView != null)
        {
            if(activity.blinkVisible)
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            else
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
