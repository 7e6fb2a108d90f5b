/*
 * Rebuilds CacheItem objects from a Parcel and allocates CacheItem arrays when Android unmarshals
 * parcelled items.
 */
package com.mivorio.dev304875.app305728;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator
implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel parcel)
  {
    return new CacheItem(parcel);
  }

  public final Object[] newArray(int i)
  {
    return new CacheItem[i];
  }
}
