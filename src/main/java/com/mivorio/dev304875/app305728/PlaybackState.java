/*
 * Lists four playback phases: stopped, preparing, playing and paused.
 */
package com.mivorio.dev304875.app305728;

enum PlaybackState
{
  Stopped,
  Preparing,
  Playing,
  Paused;
}
