/*
 * Tracks whether a page is loading on an RSSContentFragment and decides where each URL a WebView
 * navigates to should go. Page start and finish set the fragment's loading flag before calling its
 * matching hook. Dialer, mail, map and store schemes go to system activities. Other URLs go
 * outside only when the hit test finds a tap target. Any hand-off that fails loads the URL inside
 * the WebView instead.
 */
package com.mivorio.dev304875.app305728;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ContentWebViewClient extends WebViewClient {
    final RSSContentFragment fragment;

    ContentWebViewClient(RSSContentFragment fragment) {
        this.fragment = fragment;
    }

    public final void onPageFinished(WebView webView, String str) {
        // The flag is cleared before the hook runs, so the hook already sees the finished state.
        this.fragment.loading = false;
        this.fragment.onPageLoadFinished();
    }

    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        this.fragment.loading = true;
        this.fragment.onPageLoadStarted();
    }

    /**
     * Always returns true, so the WebView never loads on its own. Each branch that keeps the page
     * calls loadUrl itself.
     */
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("tel:")) {
            try {
                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
                this.fragment.startActivity(intent);
            } catch (Exception e) {
                // If no activity can dial or the intent fails, the URL is loaded in place instead
                // of being dropped.
                view.loadUrl(url);
            }
        } else if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("market://")) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                this.fragment.startActivity(intent);
            } catch (Exception e) {
                view.loadUrl(url);
            }
        } else {
            // A null result or UNKNOWN_TYPE means no tap target was found.
            WebView.HitTestResult result = view.getHitTestResult();
            // A link the user actually tapped has a known hit-test type
            boolean noHitTarget = result == null || result.getType() == WebView.HitTestResult.UNKNOWN_TYPE;
            if (!noHitTarget) {
                try {
                    // Asset URLs are app-bundled pages and always stay in this WebView.
                    if (URLUtil.isAssetUrl(url)) {
                        view.loadUrl(url);
                    } else {
                        try {
                            IntentHelper.openUrl(view.getContext(), url);
                        } catch (ActivityNotFoundException e2) {
                            // If no activity can take the URL, it stays in this WebView.
                            view.loadUrl(url);
                        }
                    }
                } catch (Exception e3) {
                    // Catches any other failure, including one from URLUtil, and loads the URL in
                    // place.
                    view.loadUrl(url);
                }
            } else {
                // With no hit target, such as a null result or UNKNOWN_TYPE, the URL loads in place.
                view.loadUrl(url);
            }
        }
        return true;
    }
}
