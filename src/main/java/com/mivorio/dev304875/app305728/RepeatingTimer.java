package com.mivorio.dev304875.app305728;

import android.os.Handler;

/**
 * A handler-based timer that fires a callback for {@link Runnable} at
 * some fixed interval until it is stopped.
 */
public final class RepeatingTimer
{
  /**
   * The interval at which the task will be run.
   */
  int intervalMs = 500;
  /**
   * The task to execute in the looper.
   */
  Runnable task;
  /**
   * The handler that actually performs the timing.
   */
  Handler handler;
  /**
   * The runnable that is posted to the looper after the interval has elapsed.
   */
  Runnable tickRunnable;
  /**
   * Flag used to indicate whether the timer is currently running.
   */
  private boolean running;

  /**
   * Creates a new timer for the specified task which is executed on the
   * looper of the creating thread.
   *
   * @param task The runnable to execute periodically.
   */
  public RepeatingTimer(Runnable task)
  {
    // Validate input
    if (task != null)
    {
      this.task = task;
      // The tick reads task, handler and interval from this timer on every run.
      tickRunnable = new TimerTick(this);
    }

    // Create the handler that will actually perform the timing
    handler = new Handler();
  }

  /**
   * Starts the timer.
   */
  public final void start()
  {
    // No need to attempt to start if there is a running instance
    if (!running)
    {
      // Kick off the ticker
      handler.postDelayed(tickRunnable, intervalMs);
      // The first run happens one interval later (500 ms by default), not immediately. The flag
      // only stops start() from posting a second tick.
      running = true;
    }
  }

  /**
   * Stops the timer, making sure the runnable is not called again.
   */
  public final void stop()
  {
    // Kill the ticker
    handler.removeCallbacks(tickRunnable);
    // Clearing the flag lets a later start() post a fresh tick.
    running = false;
  }
}
