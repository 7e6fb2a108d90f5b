package com.mivorio.dev304875.app305728;

public interface DeleteCallback
{

  /**
   * flag is true only when the file was actually deleted.
   */
  public abstract void onResult(boolean flag);
}
