/*
 * Drives the article viewer end to end under Robolectric. openEntry writes three item rows into
 * RssProvider for one channel, opens the Rss46155 list, clicks one row and builds
 * RSSClassicContentActivity from the intent that the click recorded. page finds the fragment the
 * pager holds for a position and returns its WebView, and the tests read that WebView's last
 * loaded HTML. The tests also check how the WebViewClient turns tel: and mailto: links into
 * intents, and how DateUtil parses feed dates and formats them by day.
 */
package com.mivorio.dev304875.app305728;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /** Stores three entries for the RSS 2.0 screen's channel, taps entry {@code n} and opens the viewer it asks for. */
    private RSSClassicContentActivity openEntry(int n) {
        // The rows are tied to the channel by whatever id channelId returns for this feed URL.
        long channel = RssProvider.channelId(RuntimeEnvironment.getApplication(), "http://127.0.0.1:18080/rss.xml");
        // Each row is title, pubdate, description and encoded content. Row 1 has both a
        // description and encoded content plus an unparsable date, and row 2 has an ISO 8601 date,
        // so the tests can tell which field the viewer used.
        String[][] rows = {
            {"First", "Tue, 15 Dec 2026 09:30:00 +0000", "Call <a href=\"tel:+15550100\">us</a>", ""},
            {"Second", "someday", "Short", "<p>Full text</p>"},
            {"Third", "2026-12-13T08:00:00Z", "Third text", ""}};
        for (int i = 0; i < rows.length; i++) {
            ContentValues values = new ContentValues();
            values.put("channel_id", channel);
            values.put("position", i);
            values.put("title", rows[i][0]);
            values.put("link", "http://127.0.0.1:18080/rss.xml#" + i);
            values.put("pubdate", rows[i][1]);
            values.put("description", rows[i][2]);
            values.put("encoded", rows[i][3]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(RssProvider.ITEMS_URI, values);
        }
        Rss46155 screen = Robolectric.buildActivity(Rss46155.class).setup().get();
        // List position 0 is not an entry, so entry n sits at position n + 1: openEntry(1) clicks
        // position 2 and the viewer opens on page 1.
        screen.getListView().performItemClick(null, n + 1, 0);
        // Under Robolectric the click only records the intent; the viewer activity has to be built
        // from it here.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
    }

    private static WebView page(RSSClassicContentActivity viewer, int position) {
        // Idling lets the pager commit its fragments first; otherwise findFragmentByTag finds
        // nothing. The tag follows the naming FragmentPagerAdapter uses for the fragments it adds.
        ShadowLooper.idleMainLooper();
        RSSContentFragment fragment = (RSSContentFragment) viewer.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.rss_content_pager + ":" + position);
        return (WebView) fragment.getView().findViewById(R.id.rss_content_web);
    }

    @Test
    public void tappedEntryOpensAtItsPageAndASwipeShowsTheNext() {
        RSSClassicContentActivity viewer = openEntry(1);
        WebViewPager pager = (WebViewPager) viewer.findViewById(R.id.rss_content_pager);
        assertEquals(1, pager.getCurrentItem());
        String html = shadowOf(page(viewer, 1)).getLastLoadDataWithBaseURL().data;
        // The full content wins over the description; an unparsable date shows no date.
        assertTrue(html, html.startsWith("<h2>Second</h2><p><small></small></p><p>Full text</p>"));

        // A swipe to the left: the page can't scroll sideways, so the pager takes it.
        long t = SystemClock.uptimeMillis();
        // There are five events 10 ms apart, at x = 250, 200, 150, 100 and 50. That is 200 px to
        // the left in 40 ms, enough for the pager to move one page forward.
        for (int i = 0; i <= 4; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10,
                    i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 250 - i * 50, 100, 0));
        // This runs the settling scroll to its end before the current item is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, pager.getCurrentItem());
        html = shadowOf(page(viewer, 2)).getLastLoadDataWithBaseURL().data;
        // Only the day part of 2026-12-13T08:00:00Z is checked; the time after the comma is left
        // open.
        assertTrue(html, html.startsWith("<h2>Third</h2><p><small>13 Dec 2026, "));
    }

    @Test
    public void telAndMailtoLinksLeaveAsIntents() {
        RSSClassicContentActivity viewer = openEntry(0);
        WebView web = page(viewer, 0);

        // A true return means the WebView does not load the tel: URL itself, and the activity
        // starts ACTION_DIAL with the same URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+15550100"));
        Intent dial = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550100", dial.getDataString());

        // The return value is not checked here; only the ACTION_VIEW intent carrying the mailto:
        // URI is.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:desk@example.org");
        Intent mail = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:desk@example.org", mail.getDataString());
    }

    @Test
    public void datesAreReadInFeedFormatsAndShownByDay() {
        // Reading the hours in UTC keeps the checks independent of the machine's zone. 09:30 at
        // +0100 is 08:30 UTC, so the hour is 8; 08:15 at -07:00 is 15:15 UTC, so the hour is 15.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTime(DateUtil.parseDate("Tue, 15 Dec 2026 09:30:00 +0100"));
        assertEquals(8, utc.get(Calendar.HOUR_OF_DAY));
        utc.setTime(DateUtil.parseDate("2026-12-15T08:15:00.000-07:00"));
        assertEquals(15, utc.get(Calendar.HOUR_OF_DAY));

        // The reference date is one minute later on the same day, so formatDate is expected to
        // give only the HH:mm time from the cached formatter.
        Date date = DateUtil.parseDate("2026-12-15T08:15:00Z");
        Date sameDay = new Date(date.getTime() + 60 * 1000);
        assertEquals(DateFormatCache.get("HH:mm", true).format(date), DateUtil.formatDate(date, sameDay));
    }
}
