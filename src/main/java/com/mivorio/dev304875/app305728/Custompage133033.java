/*
 * Activity that shows an HTML page bundled in the app's assets in a WebView, with JavaScript and
 * database storage on. Geolocation is on or off as the geolocationEnabled field says.
 */
package com.mivorio.dev304875.app305728;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * The web page screen: shows the page bundled as an asset, with geolocation as its flag says.
 */
public class Custompage133033 extends SherlockActivity {

    /**
     * Read only in onCreate, so changing it afterwards does not affect a page already set up.
     */
    boolean geolocationEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custompage133033);

        WebView webView = (WebView) findViewById(R.id.custompage_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(geolocationEnabled);
        settings.setDatabaseEnabled(true);
        // WebView sends geolocation permission prompts to its WebChromeClient, so the geolocation
        // setting also depends on this client.
        webView.setWebChromeClient(new CustomWebChromeClient(this));
        webView.loadUrl("file:///android_asset/custompage133033.html");
    }
}
