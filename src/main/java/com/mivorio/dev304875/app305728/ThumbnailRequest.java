package com.mivorio.dev304875.app305728;

/**
 * A queued thumbnail load of a {@link ThumbnailLoader}.
 */
final class ThumbnailRequest
{
  int position;
  ThumbnailBinding binding;
}
