/*
 * A LinearLayout panel whose animation duration comes from the panelDuration attribute and which
 * loads a fade animation when built. Its open flag is kept across state saves through a SavedState
 * that writes the flag to a Parcel as an int.
 */
package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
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
		
		TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);

		// Reads the panelDuration attribute as the duration, falling back to 300 when it is not set.
		duration = styledAttributes.getInt(R.styleable.SlidingPanel_panelDuration, 300);

		// A TypedArray must be recycled once read, and it must not be used after this call.
		styledAttributes.recycle();

		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}

	/**
	 * Holds the panel's open flag as an int; the creator uses the Parcel constructor to rebuild
	 * it.
	 */
	static class SavedState extends View.BaseSavedState
	{
		public static final Parcelable.Creator CREATOR = new SlidingPanelStateCreator();

		int openFlag;

		SavedState(Parcel parcel)
		{
			super(parcel);
			this.openFlag = parcel.readInt();
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags)
		{
			// The superclass state is written first and the int last, the same order the Parcel
			// constructor reads them back.
			super.writeToParcel(parcel, flags);
			parcel.writeInt(this.openFlag);
		}
	}
}
