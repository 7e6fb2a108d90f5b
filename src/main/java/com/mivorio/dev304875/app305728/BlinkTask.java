package com.mivorio.dev304875.app305728;

/**
 * Each run toggles the current time view between visible (0) and invisible (4). Nothing happens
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
                activity.timeCurrentView.setVisibility(0);
            else
                activity.timeCurrentView.setVisibility(4);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
