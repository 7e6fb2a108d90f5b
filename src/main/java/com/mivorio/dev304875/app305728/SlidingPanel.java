package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout
{
	private int duration = 300;
	private boolean open = false;
	private Animation fadeAnimation = null;
	
	Animation.AnimationListener animationListener = new AnimationListenerImpl(this);

	public SlidingPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		TypedArray styledAttributes = null;

		styledAttributes = context.obtainStyledAttributes(attrs, Styleables.SlidingPanel, 0, 0);

		// Reads attribute index 0 of Styleables.SlidingPanel as the duration, falling back to 300
		// when it is not set.
		duration = styledAttributes.getInt(0, 300);

		// Recycled right after reading, since the TypedArray is not used again.
		styledAttributes.recycle();

		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
		
		String message = "SlidingPanel construct isOpen: " + open;
	}
}
