/*
 * Opens the page screen by tapping the dashboard's seventh tile, then checks what the page loads
 * and how its WebChromeClient answers storage and location requests. The intent the dashboard
 * starts is passed to Robolectric to build the page, so the link between the two screens is
 * covered too. The chrome client is read from the WebView shadow and driven directly, with
 * hand-made callbacks that record what they receive.
 */
package com.mivorio.dev304875.app305728;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustompageTest {

    @Test
    public void dashboardOpensThePageWithItsChromeClient() throws Exception {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // The grid is reached as the first child of the content view, not by an id.
        GridView grid = (GridView) ((android.view.ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
        // Index 6 is the seventh tile. Its row is built here so the click has a view to pass.
        View row = grid.getAdapter().getView(6, null, grid);
        grid.performItemClick(row, 6, 6);
        Intent started = shadowOf(dashboard).getNextStartedActivity();

        Custompage133033 page = Robolectric.buildActivity(Custompage133033.class, started).setup().get();
        assertEquals("Page 133033", page.getTitle().toString());
        WebView webView = (WebView) page.findViewById(R.id.custompage_webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/custompage133033.html", url);
        // Opening the asset named by the URL's path throws if no such file is packaged, so the URL
        // must point at a real file.
        page.getAssets().open(url.substring("file:///android_asset/".length())).close();
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        WebChromeClient client = shadowOf(webView).getWebChromeClient();
        final List<Long> quotas = new ArrayList<Long>();
        // The request estimates 5 MiB (5L << 20 = 5,242,880 bytes). The client is expected to
        // grant 10 MiB, which is 10,485,760 bytes.
        client.onExceededDatabaseQuota(url, "db", 0L, 5L << 20, 0L, new WebStorage.QuotaUpdater() {
            public void updateQuota(long quota) {
                quotas.add(quota);
            }
        });
        assertEquals(10L << 20, (long) quotas.get(0));

        final List<Boolean> answers = new ArrayList<Boolean>();
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            public void invoke(String origin, boolean allow, boolean retain) {
                // Records true only for a grant that is allowed and not retained.
                answers.add(allow && !retain);
            }
        };
        client.onGeolocationPermissionsShowPrompt("file://", callback);
        assertEquals(1, answers.size());
        assertTrue(answers.get(0));

        // With the flag off, the client gives no answer to the prompt, so the list keeps its one
        // earlier answer.
        page.geolocationEnabled = false;
        client.onGeolocationPermissionsShowPrompt("file://", callback);
        assertEquals(1, answers.size());
    }
}
