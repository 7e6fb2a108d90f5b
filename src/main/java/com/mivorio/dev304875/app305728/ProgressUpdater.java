/*
 * Sets the seek bar and the current time text from the service position, then reposts itself one
 * second later while playback continues, so it loops until playback stops. Without a seek bar it
 * updates only the time text.
 */
package com.mivorio.dev304875.app305728;

final class ProgressUpdater
    implements Runnable {

    final Radio44754 activity;

    ProgressUpdater(Radio44754 radio)
    {
        activity = radio;
    }

    @Override
    public final void run()
    {
        if(activity.audioService != null)
            if(activity.seekBar != null)
            {
                int i = activity.audioService.getCurrentPosition();
                // A position of -1 is shown as 0:00 instead of being formatted.
                if(i != -1)
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTimeText(TimeFormatter.format(i));
                } else
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTimeText("0:00");
                }
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.timeUpdater, 1000L);
            } else
            {
                int j = activity.audioService.getCurrentPosition();
                if(j != -1)
                    activity.setCurrentTimeText(TimeFormatter.format(j));
                else
                    activity.setCurrentTimeText("0:00");
                // In this branch the repost goes through timeCurrentView, because there is no seek
                // bar to post on.
                if(activity.audioService.isPlaying())
                    activity.timeCurrentView.postDelayed(activity.timeUpdater, 1000L);
            }
    }
}
