package com.mivorio.dev304875.app305728;

public interface DeleteCallback
{

  /**
   * deleted is true only when the file was actually deleted.
   */
  public abstract void onResult(boolean deleted);
}
