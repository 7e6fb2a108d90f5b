package com.mivorio.dev304875.app305728;

/**
 * Updates the seek bar and time label, and reposts itself every second while audio is playing.
 */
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
                int i = activity.audioService.getPosition();
                // A position of -1 is shown as "0:00".
                if(i != -1)
                {
                    activity.seekBar.setProgress(i);
                    Radio44754.access$5600(activity, Radio44754.access$2800(i));
                } else
                {
                    activity.seekBar.setProgress(i);
                    Radio44754.access$5600(activity, "0:00");
                }
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.timeUpdater, 1000L);
            } else
            {
                Radio44754 radio = activity;
                Radio44754.access$3700();
                int j = activity.audioService.getPosition();
                if(j != -1)
                    Radio44754.access$5600(activity, Radio44754.access$2800(j));
                else
                    Radio44754.access$5600(activity, "0:00");
                if(activity.audioService.isPlaying())
                    activity.timeCurrentView.postDelayed(activity.timeUpdater, 1000L);
            }
    }
}
