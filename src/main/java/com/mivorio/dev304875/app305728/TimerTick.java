package com.mivorio.dev304875.app305728;

final class TimerTick
implements Runnable
{
  final RepeatingTimer timer;

  TimerTick(RepeatingTimer timer)
  {
    this.timer = timer;
  }

  public final void run()
  {
    // Dispatch the task if there is one
    if (timer.task != null)
    {
      // Reposting after the task returns makes each period the interval plus the task's run time.
      timer.task.run();
      // Restart the timer
      timer.handler.postDelayed(timer.tickRunnable, timer.intervalMs);
    }
  }
}
