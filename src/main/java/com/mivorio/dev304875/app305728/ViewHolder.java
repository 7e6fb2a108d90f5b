package com.mivorio.dev304875.app305728;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * A view holder for rows of a {@link ButtonGridAdapter}.
 */
final class ViewHolder
{
  /**
   * Each view field stays null when the row layout lacks that view.
   */
  ImageView thumbnail = null;
  TextView title = null;
  TextView subtitle = null;
  int position = 0;
}
