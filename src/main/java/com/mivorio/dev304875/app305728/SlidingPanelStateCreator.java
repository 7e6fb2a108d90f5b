/*
 * Recreates SlidingPanel.SavedState objects from a Parcel and makes typed arrays of them.
 */
package com.mivorio.dev304875.app305728;

import android.os.Parcel;
import android.os.Parcelable;

final class SlidingPanelStateCreator implements Parcelable.Creator
{
  public Object createFromParcel(Parcel parcel)
  {
    return new SlidingPanel.SavedState(parcel);
  }

  public Object[] newArray(int size)
  {
    return new SlidingPanel.SavedState[size];
  }
}
