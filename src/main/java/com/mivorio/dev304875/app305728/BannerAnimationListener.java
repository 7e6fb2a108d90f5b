/*
 * Hides a banner view once its animation finishes; GONE also frees its layout space. The start and
 * repeat callbacks do nothing.
 */
package com.mivorio.dev304875.app305728;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the banner once it has slid away.
 */
final class BannerAnimationListener implements Animation.AnimationListener
{
  final View bannerView;

  BannerAnimationListener(View view)
  {
    bannerView = view;
  }

  public void onAnimationStart(Animation animation)
  {
  }

  public void onAnimationRepeat(Animation animation)
  {
  }

  public void onAnimationEnd(Animation animation)
  {
    bannerView.setVisibility(View.GONE);
  }
}
