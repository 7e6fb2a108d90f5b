/*
 * Builds one page for a feed entry from the arguments that newInstance stores. In the open-in-app
 * mode with a link, it loads that page. Otherwise it renders an HTML snippet of the escaped title,
 * the escaped date and the raw description. ContentWebViewClient is given this fragment, and
 * onPageLoadStarted and onPageLoadFinished show and hide the progress view.
 */
package com.mivorio.dev304875.app305728;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One feed entry: its title, date and description in a web view, or its link's page when the
 * content mode says so.
 */
public class RSSContentFragment extends Fragment {
    boolean loading = false;
    private View progress;

    static Fragment newInstance(String title, String link, String description, String formattedDate, LinkAction mode) {
        RSSContentFragment fragment = new RSSContentFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("link", link);
        args.putString("description", description);
        args.putString("date", formattedDate);
        args.putSerializable("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rss_content_page, container, false);
        progress = view.findViewById(R.id.rss_content_progress);
        ExtendedWebView webView = (ExtendedWebView) view.findViewById(R.id.rss_content_web);
        webView.setWebViewClient(new ContentWebViewClient(this));
        Bundle args = getArguments();
        String link = args.getString("link");
        // This branch needs both the mode and a non-null link; a missing link falls back to the
        // rendered summary even in the open-in-app mode.
        if (args.getSerializable("mode") == LinkAction.OPEN_LINK_IN_APP && link != null) {
            webView.loadUrl(link);
        } else {
            String title = args.getString("title");
            String description = args.getString("description");
            // Title and date are escaped as plain text, while the description goes in unchanged as
            // HTML; a null title gives an empty heading.
            String html = "<h2>" + TextUtils.htmlEncode(title == null ? "" : title) + "</h2>"
                    + "<p><small>" + TextUtils.htmlEncode(args.getString("date")) + "</small></p>"
                    + (description == null ? "" : description);
            // The link is the base URL, so relative links and images inside the description
            // resolve against the entry's own page.
            webView.loadDataWithBaseURL(link, html, "text/html", "utf-8", null);
        }
        return view;
    }

    void onPageLoadStarted() {
        progress.setVisibility(View.VISIBLE);
    }

    void onPageLoadFinished() {
        progress.setVisibility(View.GONE);
    }
}
