package com.mivorio.dev304875.app305728;

/**
 * The way a SlideInBanner slides away: up or down.
 */
public enum BannerLocation
{
  UP, DOWN
}
