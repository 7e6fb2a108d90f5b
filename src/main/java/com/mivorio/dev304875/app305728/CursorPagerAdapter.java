package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * A fragment pager adapter can be constructed with a reference
 * to a cursor for the data items.
 */
public abstract class CursorPagerAdapter extends FragmentPagerAdapter
{
  protected Cursor cursor;
  protected boolean cursorValid;
  protected int idColumn;
  /**
   * Maintains the ids of the fragments from the pager.
   */
  protected HashMap fragmentIds = new HashMap();
  protected Context context;
  /**
   * Takes the id of an item and returns the position (index) in
   * the list where the item is now located. This handles deletes and
   * position changes.
   */
  protected SparseIntArray idPositions;

  public CursorPagerAdapter(Context context, FragmentManager fm, Cursor cursor)
  {
    super(fm);
    this.cursor = cursor;
    cursorValid = cursor != null;
    this.context = context;
    // The cursor must have an _id column, or getColumnIndexOrThrow throws. -1 marks the no-cursor
    // case.
    idColumn = cursorValid ? this.cursor.getColumnIndexOrThrow("_id") : -1;
  }

  public abstract Fragment newFragment(Cursor paramCursor);

  public void destroyItem(ViewGroup container, int position, Object object)
  {
    // Forgetting the fragment's id keeps getItemPosition from mapping a destroyed fragment.
    fragmentIds.remove(object);
    super.destroyItem(container, position, object);
  }

  public int getCount()
  {
    return cursorValid ? cursor.getCount() : 0;
  }

  public Fragment getItem(int position)
  {
    Fragment fragment = null;
    if (cursorValid)
    {
      // newFragment reads the row at the cursor's current position, so the move must come first.
      cursor.moveToPosition(position);
      fragment = newFragment(cursor);
    }
    return fragment;
  }

  public long getItemId(int position)
  {
    // Falls back to the position when there is no cursor or the position is out of range.
    return cursorValid && cursor.moveToPosition(position) ? cursor
        .getInt(idColumn) : position;
  }

  public int getItemPosition(Object object)
  {
    // Fragments with no recorded id, or no idPositions map, report POSITION_NONE and are recreated
    // by the pager.
    int result = POSITION_NONE;

    Integer id = (Integer) fragmentIds.get(object);
    if ((id != null) && (idPositions != null))
    {
      result = idPositions.get(id.intValue(), POSITION_NONE);
    }
    return result;
  }

  public Object instantiateItem(ViewGroup container, int position)
  {
    if (!cursorValid)
    {
      throw new IllegalStateException(
          "this should only be called when the cursor is valid");
    }
    if (!cursor.moveToPosition(position))
    {
      throw new IllegalStateException("couldn't move cursor to position "
          + position);
    }

    // The id is read before the superclass call, which moves the cursor through getItem.
    int id = cursor.getInt(idColumn);
    Object fragment = super.instantiateItem(container, position);

    // Records the row id for the fragment, new or reused, so getItemPosition can relocate it.
    fragmentIds.put(fragment, Integer.valueOf(id));

    return fragment;
  }
}
