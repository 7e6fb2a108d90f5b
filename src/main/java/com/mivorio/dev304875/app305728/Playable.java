/*
 * Declares something that reports readiness and can be told to play.
 */
package com.mivorio.dev304875.app305728;

public interface Playable
{
  boolean isReady();

  void play();
}
