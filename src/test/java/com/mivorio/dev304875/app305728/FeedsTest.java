/*
 * Runs the feed screens and RssService against a local HTTP server, then checks what lands in
 * RssProvider and on screen. Setting up a screen queues an RssService intent. The intent is taken,
 * its URL is pointed at the server, and onHandleIntent runs on the calling thread. Idling the main
 * looper then delivers what the service posted. The cases cover RSS 2.0, Atom, RDF, media and
 * YouTube rules, gzip bodies, the pull-to-refresh header's cycle, and the errors shown for a page
 * that is not a feed and for a host that cannot be resolved.
 */
package com.mivorio.dev304875.app305728;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
    /**
     * One item whose media:group holds a thumbnail, two media:content entries with yt:format 1 and
     * 5, an upload date and a description. The format-5 URL is expected as the media link.
     */
    static final String YOUTUBE = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:yt=\"http://gdata.youtube.com/schemas/2007\"><channel><item>"
            + "<title>Clip</title><link>http://127.0.0.1/clip</link><media:group>"
            + "<media:thumbnail url=\"http://127.0.0.1/clip.jpg\"/><media:content url=\"http://127.0.0.1/clip.3gp\" yt:format=\"1\"/>"
            + "<media:content url=\"http://127.0.0.1/clip.swf\" yt:format=\"5\"/><yt:uploaded>2026-12-01T10:00:00.000Z</yt:uploaded>"
            + "<media:description>Group text</media:description></media:group></item></channel></rss>";
    /**
     * Item A has a media:thumbnail before its media:content. Item B has an audio enclosure, then
     * an image enclosure, then an image element whose url is wrapped in newlines and spaces.
     */
    static final String MEDIA = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><item><title>A</title>"
            + "<media:thumbnail url=\"http://127.0.0.1/t.png\"/><media:content url=\"http://127.0.0.1/big.png\" type=\"image/png\"/></item>"
            + "<item><title>B</title><enclosure url=\"http://127.0.0.1/a.mp3\" type=\"audio/mpeg\"/><enclosure type=\"image/jpeg\" url=\"http://127.0.0.1/e.jpg\"/>"
            + "<image>\n  <url>http://127.0.0.1/i.png</url>\n</image></item></channel></rss>";

    private HttpServer server;
    private String base;
    /**
     * Maps each request path to the bytes served for it. A path with no entry gets a 404.
     */
    private final Map<String, byte[]> bodies = new HashMap<String, byte[]>();

    @Before
    public void startServer() throws Exception {
        // Feed files are read from stubs/server/files, relative to the working directory.
        for (String name : new String[] {"rss.xml", "atom.xml", "rdf.xml"})
            bodies.put("/" + name, Files.readAllBytes(new File("stubs/server/files/" + name).toPath()));
        bodies.put("/youtube.xml", YOUTUBE.getBytes("UTF-8"));
        bodies.put("/media.xml", MEDIA.getBytes("UTF-8"));
        bodies.put("/page.html", "<html><body>not a feed<br></body></html>".getBytes("UTF-8"));
        // Port 0 lets the system choose a free port. The base URL and the proxy port read the real
        // port back later.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            boolean gzip = path.startsWith("/gz/");
            // A "/gz/" prefix serves the same body compressed. For example, "/gz/youtube.xml"
            // drops its first three characters and looks up "/youtube.xml".
            byte[] body = bodies.get(gzip ? path.substring(3) : path);
            if (gzip) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                GZIPOutputStream z = new GZIPOutputStream(out);
                z.write(body);
                // Closing the gzip stream writes its trailer. Reading the buffer before the close
                // would give an incomplete stream.
                z.close();
                body = out.toByteArray();
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            // A length of -1 tells the server that no body follows, which is used for the 404.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null)
                ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // The rows' thumbnails, on the local server's 127.0.0.1:18080, are asked of this server as a proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Clearing the proxy properties keeps them from reaching later tests in the same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        server.stop(0);
    }

    /** Runs the RssService request a screen started, its feed path served by the test server. */
    private Intent runStartedService(String path) {
        // The screen's setup recorded this start request in the application shadow. It is taken
        // here so its URL can be overwritten.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        intent.putExtra("URL", base + path);
        runService(intent);
        return intent;
    }

    private void runService(Intent intent) {
        // The service is created, but its queue is bypassed: onHandleIntent runs on the calling
        // thread, so everything it stores is done by the time it returns.
        RssService service = Robolectric.buildService(RssService.class, intent).create().get();
        service.onHandleIntent(intent);
        service.onDestroy();
        // Runs what the service posted to the main thread, such as toasts and screen updates.
        ShadowLooper.idleMainLooper();
    }

    private Cursor items(long channelId) {
        // Items belong to a channel through channel_id, so they are selected by it.
        return RuntimeEnvironment.getApplication().getContentResolver().query(RssProvider.ITEMS_URI, null,
                "channel_id = ?", new String[] {String.valueOf(channelId)}, null);
    }

    private static String string(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static void touch(View v, int action, float y) {
        // Touches at x 50 and the given y, with no meta state. The event is recycled after it is
        // dispatched.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void rss20ScreenListsEntriesAndPullRefetchesWithoutDoubling() throws Exception {
        Rss46155 screen = Robolectric.buildActivity(Rss46155.class).setup().get();
        runStartedService("/rss.xml");

        ListView list = screen.getListView();
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Harbour reopens after storm", ((TextView) row.findViewById(R.id.rss_entry_title)).getText().toString());
        assertFalse(((TextView) row.findViewById(R.id.rss_entry_date)).getText().toString().isEmpty());
        assertEquals(View.VISIBLE, row.findViewById(R.id.rss_entry_thumb).getVisibility());
        assertEquals("http://127.0.0.1:18080/thumb1.png", ((ImageView) row.findViewById(R.id.rss_entry_thumb)).getTag());

        PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
        // Dragging from y 10 to y 400 and then lifting pulls far enough to start a refresh, which
        // the header text shows.
        touch(pull, MotionEvent.ACTION_DOWN, 10);
        touch(pull, MotionEvent.ACTION_MOVE, 100);
        touch(pull, MotionEvent.ACTION_MOVE, 400);
        touch(pull, MotionEvent.ACTION_UP, 400);
        assertEquals(screen.getString(R.string.pull_to_refresh_refreshing), pull.header.getText().toString());
        // A second fetch of the same feed still leaves four rows, so fetching again does not store
        // the entries twice.
        runStartedService("/rss.xml");
        assertEquals(screen.getString(R.string.pull_to_refresh_pull), pull.header.getText().toString());
        assertEquals(4, list.getAdapter().getCount());
        // The header pulled open scrolls shut once the fetch ends.
        for (int i = 0; i < 50 && pull.header.getMaxHeight() > 0; i++) {
            Thread.sleep(20);
            // Advances the looper clock by 20 ms each round so the header can scroll shut. The
            // loop allows up to 50 rounds.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, pull.header.getMaxHeight());
    }

    @Test
    public void atomScreenStoresLinksThumbsAndDates() {
        Robolectric.buildActivity(Rss46156.class).setup();
        Intent started = runStartedService("/atom.xml");
        // The CHANNEL_ID in the service intent names the channel whose items are read.
        Cursor c = items(started.getLongExtra("CHANNEL_ID", -1));
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("http://127.0.0.1:18080/atom.xml#cycle", string(c, "link"));
        assertEquals("http://127.0.0.1:18080/thumb2.png", string(c, "thumb"));
        assertEquals("2026-12-15T08:15:00Z", string(c, "pubdate"));
        c.moveToNext();
        // No <published>: the <updated> date stands in; the untyped link is the entry's link.
        assertEquals("2026-12-14T12:00:00+01:00", string(c, "pubdate"));
        assertEquals("http://127.0.0.1:18080/atom.xml#elm", string(c, "link"));
        // The entry's content is stored as markup in the encoded column.
        assertEquals("<p>Expect delays until Friday.</p>", string(c, "encoded"));
        c.close();
    }

    @Test
    public void rdfScreenStoresItemsAndChannelImage() {
        Robolectric.buildActivity(Rss46158.class).setup();
        Intent started = runStartedService("/rdf.xml");
        long channel = started.getLongExtra("CHANNEL_ID", -1);
        Cursor c = items(channel);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Choir concert on Sunday", string(c, "title"));
        assertEquals("2026-12-12T16:00:00+00:00", string(c, "pubdate"));
        c.close();
        // The feed-level image is stored on the channel row, not on an item.
        c = RuntimeEnvironment.getApplication().getContentResolver().query(RssProvider.CHANNELS_URI, null,
                "_id = ?", new String[] {String.valueOf(channel)}, null);
        c.moveToFirst();
        assertEquals("http://127.0.0.1:18080/logo.png", string(c, "image"));
        c.close();
    }

    @Test
    public void tapOpensTheEntryAndLongPressOffersItsOptions() {
        Rss46155 screen = Robolectric.buildActivity(Rss46155.class).setup().get();
        Intent started = runStartedService("/rss.xml");
        ListView list = screen.getListView();

        // List position 2 reaches the viewer as POSITION 1, one less than the list position.
        list.performItemClick(null, 2, 0);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(RSSClassicContentActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("POSITION", -1));
        assertEquals(started.getLongExtra("CHANNEL_ID", -1), viewer.getLongExtra("CHANNEL_ID", 0));
        assertEquals(LinkAction.SHOW_RSS_CONTENT, viewer.getSerializableExtra("CONTENT_MODE"));

        // A long press on position 3 offers three choices. The third one shares the entry's link.
        screen.onItemLongClick(list, null, 3, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(2);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The started activity is a chooser, and its EXTRA_INTENT carries the share intent itself.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1:18080/rss.xml#market", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mediaAndYouTubeRulesSetThumbMediaLinkAndDate() {
        // The gz path makes the server answer with Content-Encoding gzip, so the service has to
        // inflate the body before parsing it.
        Intent intent = new Intent().putExtra("CHANNEL_ID", 901L).putExtra("URL", base + "/gz/youtube.xml")
                .putExtra("MEDIA_SUPPORT", true).putExtra("YOU_TUBE_FEED", true);
        runService(intent);
        Cursor c = items(901);
        c.moveToFirst();
        assertEquals("http://127.0.0.1/clip.jpg", string(c, "thumb"));
        assertEquals("http://127.0.0.1/clip.swf", string(c, "media_link"));
        assertEquals("2026-12-01T10:00:00.000Z", string(c, "pubdate"));
        assertEquals("Group text", string(c, "description"));
        c.close();

        // The same MEDIA feed goes to channels 902 and 903, so the runs with media support on and
        // off keep separate rows.
        runService(new Intent().putExtra("CHANNEL_ID", 902L).putExtra("URL", base + "/media.xml").putExtra("MEDIA_SUPPORT", true));
        c = items(902);
        c.moveToFirst();
        // media:content keeps an earlier thumbnail and gives the media link.
        assertEquals("http://127.0.0.1/t.png", string(c, "thumb"));
        assertEquals("http://127.0.0.1/big.png", string(c, "media_link"));
        c.moveToNext();
        // Only an image enclosure is a thumb; the item's image url stands despite the blank text around it.
        assertEquals("http://127.0.0.1/i.png", string(c, "thumb"));
        c.close();

        runService(new Intent().putExtra("CHANNEL_ID", 903L).putExtra("URL", base + "/media.xml").putExtra("MEDIA_SUPPORT", false));
        c = items(903);
        c.moveToFirst();
        // Without media support, item A's thumb is empty even though it has a media:thumbnail.
        assertEquals("", string(c, "thumb"));
        c.close();
    }

    @Test
    public void errorsAreShownAndTheFetchStillEnds() {
        Rss46158 screen = Robolectric.buildActivity(Rss46158.class).setup().get();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();

        // An HTML page fails XML parsing, and the error is shown as a toast.
        started.putExtra("URL", base + "/page.html");
        RssService service = Robolectric.buildService(RssService.class, started).create().get();
        // The service keeps its Handler through a garbage collection.
        WeakReference<Object> collected = new WeakReference<Object>(new Object());
        // Loops until a weakly referenced object is cleared, which proves at least one garbage
        // collection ran before the service does its work.
        while (collected.get() != null)
            System.gc();
        service.onHandleIntent(started);
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
        // The second recorded broadcast must be FEED_PROCESSED, so the fetch still ends after the
        // parse error.
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1);
        assertEquals(RSSActivityBase.FEED_PROCESSED, last.getAction());

        // A host label past 63 characters: the resolver turns it down without asking a DNS server.
        started.putExtra("URL", "http://" + "x".repeat(64) + ".invalid/feed.xml");
        // The same service instance handles this second request.
        service.onHandleIntent(started);
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.unable_to_resolve_host), ShadowToast.getTextOfLatestToast());
        service.onDestroy();
    }
}
