package com.mivorio.dev304875.app305728;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;

/**
 * Shows one feed's entries in a pull-to-refresh list and supplies the feed URL, modes and row
 * layout to the base class.
 */
public class Rss46158 extends RSSActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	private PullToRefreshListView mPullRefreshListView;
	
	private boolean showText = true;
	private boolean showMedia = false;
	LinkAction contentMode = LinkAction.SHOW_RSS_CONTENT;
	private Parcelable listState = null; 		// Saved list position
	private int positionOffset = 0;
	private int cardStyle = 0;

	// Base class will use this when it wants to get the link action for a row
	@Override
	protected final LinkAction getContentMode()
	{
		return contentMode;
	}
	
	// Base class will use this when it wants to set the list adapter
	@Override
	protected final void setAdapter(RssAdapter adapter)
	{
		if (mPullRefreshListView != null) {
			ListView listView = (ListView)mPullRefreshListView.getRefreshableView();
			if (listView != null)
				listView.setAdapter(adapter);
		}
	}
	
	// Base class will use this when it wants to get the feed url
	@Override
	protected final String getFeedUrl()
	{
		return getString(R.string.Rss46158_rss_feed_url);
	}
	
	// Base class will use this to determine if we are text mode
	@Override
	protected final boolean isShowingText()
	{
		return showText;
	}
	
	// Base class will use this to determine if we are media mode
	@Override
	protected final boolean isShowingMedia()
	{
		return showMedia;
	}
	
	// Base class will use this to get our row layout
	@Override
	protected final int getEntryLayoutRes()
	{
		// Text or media mode picks the media row, and cardStyle 1 picks the card variant. For
		// example, showText true with cardStyle 0 gives rss_media_entry_row.
		return	(showText || showMedia) ?
					((cardStyle == 1) ? R.layout.rss_media_entry_row_card : R.layout.rss_media_entry_row) :
					((cardStyle == 1) ? R.layout.rss_entry_row_card : R.layout.rss_entry_row);
	}
	
	// Base class will use this to when it wants to get our list view
	@Override
	protected final ListView getListView()
	{
		return (mPullRefreshListView != null) ? (ListView)mPullRefreshListView.getRefreshableView() : null;
	}

	@Override
	protected final String getFeedType()
	{
	    return "RSS";
	}
	
	@Override
	protected final void startRefreshing()
	{
		if (mPullRefreshListView != null)
			mPullRefreshListView.setRefreshing();
	}
	
	@Override
	protected final void stopRefreshing()
	{
		if (mPullRefreshListView != null)
			mPullRefreshListView.onRefreshComplete();
	}
	
	@Override
	protected final Class getContentActivityClass()
	{
		return RSSClassicContentActivity.class;
	}
	
	 @Override
	    public void onCreate(Bundle savedInstanceState)
	    {
	        setContentView(R.layout.rss_list_rss46158);

	        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
	        // The offset goes from 0 to -1 here, so click handlers pass adapter position minus
	        // one. For example, row 3 is reported as entry 2.
	        positionOffset--;
	        if (mPullRefreshListView != null)
	        {
	        	mPullRefreshListView.setOnRefreshListener(new RefreshListener(this));
	        	ListView listView = (ListView)mPullRefreshListView.getRefreshableView();
	        	if (listView != null)
	        	{
	        		// Cards need no divider line; plain rows get a 2 pixel divider in the list
	        		// divider colour.
	        		if (cardStyle == 0)
	        		{
	        			// No card
		        		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_color)));
		        		listView.setDividerHeight(2);
	        		}
	        		else
	        		if (cardStyle == 1)
	        		{
	        			// Cards
	        			listView.setDivider(null);
	        			listView.setDividerHeight(0);
	        		}
        			
					listView.setOnItemLongClickListener(this);
					listView.setOnItemClickListener(this);
	        	}
	        }

	        // The base class runs last, after the list view and its listeners exist, so
	        // getListView and setAdapter already have a view to work with.
	        super.onCreate(savedInstanceState);
	    }
	    
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu)
	    {
	        // Create the XML-based menu view
	        getSupportMenuInflater()
	                .inflate(R.menu.rss_list_options_menu, menu);

	        return super.onCreateOptionsMenu(menu);
	    }	    
	    
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id)
		{
			openItem(position + positionOffset);
		}
		
		@Override
		public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
		{
			showItemOptions(position + positionOffset);
			// Returning true consumes the long press, so a normal click does not also fire.
			return true;
		}
		
		@Override
		protected void onRestoreInstanceState(Bundle icicle)
		{
			// Early on when restoring instance state, grab the list and store it, so that when we are recreated  
			// by orientation change, etc, we will show the previous list before updates came along
			listState = icicle.getParcelable("listState");
			super.onRestoreInstanceState(icicle);
		}
		
		@Override
		protected void onResume()
		{
			// If we have restored a previous state, then remove it now, and have the system restore it to the list view
			if (listState != null)
			{
				if (mPullRefreshListView != null)
				{
					ListView listView = (ListView)mPullRefreshListView.getRefreshableView();
					listView.onRestoreInstanceState(listState);
				}
				// Cleared after one use, so later resumes do not jump back to an old position.
				listState = null;
			}
			
        	super.onResume();
		}
	
		@Override
		public void onSaveInstanceState(Bundle outState)
		{
			super.onSaveInstanceState(outState);
			
			// Store the list state
			if (mPullRefreshListView != null)
			{
				ListView listView = (ListView)mPullRefreshListView.getRefreshableView();
				listState = listView.onSaveInstanceState();
			}
			// Saved under the same key that onRestoreInstanceState reads. Without a list view,
			// whatever listState already holds, possibly null, is saved.
			outState.putParcelable("listState", listState);
		}
}
