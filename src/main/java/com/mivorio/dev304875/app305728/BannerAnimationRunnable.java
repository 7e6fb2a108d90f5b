/*
 * Wraps starting a given animation on a given view in a Runnable, so the start can be handed to
 * anything that runs Runnables.
 */
package com.mivorio.dev304875.app305728;

import android.view.View;
import android.view.animation.Animation;

/**
 * Starts the banner's slide animation.
 */
final class BannerAnimationRunnable implements Runnable
{
  final View bannerView;
  final Animation animation;

  BannerAnimationRunnable(View view, Animation slide)
  {
    bannerView = view;
    animation = slide;
  }

  public void run()
  {
    bannerView.startAnimation(animation);
  }
}
