package com.mivorio.dev304875.app305728;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState
{
  public static final Parcelable.Creator CREATOR = new SlidingPanelStateCreator();
  
  int openFlag;
  
  private SlidingPanel$SavedState(Parcel parcel)
  {
    super(parcel);
    // Must read in the same order writeToParcel writes: superclass state first, then openFlag.
    this.openFlag = parcel.readInt();
  }
  
  /**
   * The byte argument only selects this overload; it simply delegates.
   */
  SlidingPanel$SavedState(Parcel parcel, byte ignored)
  {
    this(parcel);
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    super.writeToParcel(parcel, flags);
    parcel.writeInt(this.openFlag);
  }
}
