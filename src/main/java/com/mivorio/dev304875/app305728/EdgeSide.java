package com.mivorio.dev304875.app305728;

/**
 * The image edge a horizontal scroll runs into.
 */
enum EdgeSide {
  NONE, LEFT, RIGHT
}
