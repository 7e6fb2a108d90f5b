package com.mivorio.dev304875.app305728;

import android.view.animation.Animation;

/**
 * The animation listener a SlidingPanel creates; no animation is handed it, so it does nothing.
 */
final class AnimationListenerImpl implements Animation.AnimationListener
{
	AnimationListenerImpl(SlidingPanel slidingPanel)
	{
	}

	public void onAnimationStart(Animation animation)
	{
	}

	public void onAnimationRepeat(Animation animation)
	{
	}

	public void onAnimationEnd(Animation animation)
	{
	}
}
