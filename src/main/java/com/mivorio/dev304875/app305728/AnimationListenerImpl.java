package com.mivorio.dev304875.app305728;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides a closed SlidingPanel once its animation ends.
 */
final class AnimationListenerImpl implements Animation.AnimationListener
{
	final SlidingPanel panel;

	AnimationListenerImpl(SlidingPanel slidingPanel)
	{
		panel = slidingPanel;
	}

	public void onAnimationStart(Animation animation)
	{
	}

	public void onAnimationRepeat(Animation animation)
	{
	}

	public void onAnimationEnd(Animation animation)
	{
		if (!panel.open)
		{
			panel.setVisibility(View.GONE);
		}
	}
}
