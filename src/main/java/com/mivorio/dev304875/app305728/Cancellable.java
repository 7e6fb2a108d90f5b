package com.mivorio.dev304875.app305728;

/**
 * Interface for objects that can be canceled in an arbitrary fashion.
 *
 */
public interface Cancellable
{
  
  /**
   * DeleteFileTask satisfies this with AsyncTask.cancel, where the flag permits interruption.
   */
  public abstract boolean cancel(boolean flag);
}
