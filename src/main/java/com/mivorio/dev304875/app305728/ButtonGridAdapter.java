package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * An adapter for the dashboard button grid.
 */
public final class ButtonGridAdapter
extends BaseAdapter
{
  private final Context context;
  protected final LayoutInflater inflater;
  private TypedArray typedArray;
  protected int rowLayout;
  protected int thumbnailId;
  protected int titleId;
  protected int subtitleId;
  private String[] titles;
  private String[] subtitles;
  private ThumbnailLoader loader = null;
  private Bitmap placeholder = null;
  private int accentColor;

  public ButtonGridAdapter(Context ctx)
  {
    context = ctx;
    inflater = LayoutInflater.from(context);
    rowLayout = R.layout.mivorio_dashboard_buttongrid_row;
    thumbnailId = R.id.dashboard_thumbnail;
    titleId = R.id.dashboard_title;
    subtitleId = R.id.dashboard_subtitle;

    Resources res = ctx.getResources();
    if (res != null) {
      // getCount uses titles, and getView indexes subtitles by the same position, so subtitles
      // needs at least as many entries.
      titles = res.getStringArray(R.array.activity_titles);
      subtitles = res.getStringArray(R.array.activity_subtitles);
      // The loader exists only when resources were found. getView uses it without a null check.
      loader = new ThumbnailLoader(new ThumbnailProvider(context), context);
      // The accent color
      try
      {
        accentColor = res.getColor(R.color.secondary_color);
      }
      catch (Resources.NotFoundException e) {
        // Fallback color used when the accent resource is missing. The same value covers the
        // no-resources path below.
        accentColor = -16743231;
      }
    } else {
      accentColor = -16743231;
    }
  }

  /**
   * Release any resources associated with the adapter such as the icon mapping
   * or the loader.
   */
  public final void release()
  {
    // Release the array
    if (typedArray != null) {
      typedArray.recycle();
    }
    // Shutdown the loader
    if (loader != null) {
      // Stops the loader's background work when the adapter is done.
      loader.shutdown();
    }
  }

  /**
   * Passes updated resources to the thumbnail loader, most often as the
   * result of a configuration change.
   *
   * @param ctx The context that is being used to retrieve resources.
   */
  public final void updateResources(Context ctx)
  {
    if (ctx != null && loader != null)
    {
      Resources res = ctx.getResources();
      if (res != null)
      {
        loader.setResources(res);
      }
    }
  }

  public final int getCount()
  {
    return titles.length;
  }

  public final Object getItem(int position)
  {
    // There are no item objects. Rows are bound straight from the string arrays by position.
    return null;
  }

  /**
   * Get the id for the item at the specified index. Since it's a fixed array the value is
   * the position itself.
   *
   * @param position The position of the item.
   * @return The id for the specified item.
   */
  public final long getItemId(int position)
  {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;

    // Do we need to create a new wrapper for the item (convert view hasn't been created/recycled)?
    if (convertView == null)
    {
      // Inflate the template
      convertView = inflater.inflate(rowLayout, parent, false);

      // We always cache a view holder with each wrapper which has specialized elements on it
      if (convertView != null)
      {
        // The holder caches the lookups. Any of the three views may be null if the layout lacks
        // it, and each is checked before use.
        holder = new ViewHolder();
        holder.title = (TextView) convertView.findViewById(titleId);
        holder.subtitle = (TextView) convertView.findViewById(subtitleId);
        holder.thumbnail = (ImageView) convertView.findViewById(thumbnailId);
        convertView.setTag(holder);
      }
    }
    // convertView is the wrapper - could be either new or recycled
    if (convertView != null)
    {
      // Make sure we can bind to the holder
      holder = (ViewHolder) convertView.getTag();
      if (holder != null)
      {
        // Set up the thumbnail for this item, if applicable
        if (holder.thumbnail != null)
        {
          // Capture the current position for binding
          final ThumbnailBinding binding = new ThumbnailBinding(holder.thumbnail, position);
          // The tag records the position this thumbnail waits for. It is cleared below when a
          // cached image is applied at once.
          holder.thumbnail.setTag(position);
          Drawable image = null;
          // get may still return null after contains, and that is treated as a cache miss.
          if (loader.cache.contains(position))
          {
            image = loader.cache.get(position);
          }
          // Not cached yet, so queue a request and make sure the loader thread is running
          if (image == null)
          {
            ThumbnailRequest request = new ThumbnailRequest();
            request.position = position;
            request.binding = binding;
            loader.requests.add(request);
            // A Thread starts only once. A finished worker is replaced by a new Thread on the same
            // runnable, and a running one is left alone.
            if (loader.thread.getState() == Thread.State.NEW)
            {
              loader.thread.start();
            }
            else if (loader.thread.getState() == Thread.State.TERMINATED)
            {
              loader.thread = new Thread(loader.worker);
              loader.thread.start();
            }
          }
          // If we got one, set it, otherwise wipe out the current image and we'll try to load it
          // in the thread
          if (image != null)
          {
            holder.thumbnail.setImageDrawable(image);
            holder.thumbnail.setTag(null);
          }
          else
          {
            // Clearing the image stops a recycled row from showing the previous item's thumbnail
            // while loading.
            holder.thumbnail.setImageBitmap(null);
          }
        }
        // Set up the subtitle for this item, if applicable
        if (holder.subtitle != null)
        {
          final String subtitle = subtitles[position];
          holder.subtitle.setText(subtitle);
          // Visibility is set both ways because rows are reused. An empty subtitle would otherwise
          // keep a blank line.
          if (subtitle.equals(""))
          {
            holder.subtitle.setVisibility(View.GONE);
          }
          else
          {
            holder.subtitle.setVisibility(View.VISIBLE);
          }
        }
        // Set up the title for this item, if applicable
        if (holder.title != null) {
          holder.title.setText(titles[position]);
        }
      }
    }
    // Return either the updated recycled item (convertView) or a new item
    return convertView;
  }

  public final boolean hasStableIds()
  {
    // Stable because ids equal positions in fixed arrays.
    return true;
  }
}
