/*
 * Each subclass picks a dashboard row and the titles its screen should list. open starts a
 * loopback proxy and gives every media source a fixed duration. It also registers binders for the
 * audio and cache services, opens the dashboard, follows its click to the radio screen, and pumps
 * started services until the list holds three rows. Under Robolectric a started service is only
 * queued, so every step goes through runServices: it hands each queued intent to a service and
 * idles the main looper until a condition holds. The shared test walks play, pause, next, stop,
 * track info, refresh and share.
 */
package com.mivorio.dev304875.app305728;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What the three radio screens' tests share: a stand-in for the local server, the services the
 * screens bind, the screen opened from the dashboard with its list expanded, and the test of the
 * jobs every radio screen does. Each screen's three rows: its stream and the .pls entry ("Local stream",
 * as the local server names it) in its order, then the bundled clip; the second row plays.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RadioTestBase {
    static final String P = "com.mivorio.dev304875.app305728.";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The dashboard row clicked in open; it decides which radio screen the subclass tests.
     */
    final int dashboardPosition;
    /**
     * Expected row titles in list order; index 1 is the row that plays.
     */
    final String[] titles;
    HttpServer server;
    /**
     * Body of the status page; null makes the server answer 404. Volatile because the server
     * thread reads it while tests change it. Its last field keeps its comma, as the title
     * assertion shows.
     */
    volatile String status = "2,1,4,32,1,128,Test song, live";
    /**
     * A count of zero lets every response through at once; a test installs a fresh latch of one to
     * hold responses back.
     */
    volatile CountDownLatch statusGate = new CountDownLatch(0);
    /**
     * Kept as a controller, so runServices sends start commands to the same instance the screen
     * binds.
     */
    ServiceController<AudioService> audio;
    AudioCacheService cache;
    ActivityController<? extends Activity> controller;
    Activity screen;
    ListView list;
    Menu menu;
    /**
     * Start ids handed out by runServices, counted across all services.
     */
    int startId;

    RadioTestBase(int dashboardPosition, String... titles) {
        this.dashboardPosition = dashboardPosition;
        this.titles = titles;
    }

    /** The stations name the local server (127.0.0.1:18080); this server answers for it as their proxy. */
    @Before
    public void open() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // "/" matches every path: /stream.pls gets a one-entry playlist, and any other path
            // gets the status page.
            boolean pls = exchange.getRequestURI().getPath().equals("/stream.pls");
            try {
                // Every request, the .pls included, waits on the gate.
                statusGate.await();
            } catch (InterruptedException e) {
            }
            byte[] body = (pls ? "[playlist]\nNumberOfEntries=1\nFile1=http://127.0.0.1:18080/stream\nTitle1=Local stream\n"
                    : "<html><body>" + status + "</body></html>").getBytes("UTF-8");
            // With status null the reply is 404, but the body is still written.
            exchange.sendResponseHeaders(pls || status != null ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        // Every data source reports a duration of 600000 ms (ten minutes) and no preparation
        // delay, so playback starts when asked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        audio = Robolectric.buildService(AudioService.class).create();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Binding with these actions returns binders for the two instances created above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + "audio.action.START", null, app, AudioService.class),
                new ComponentName(app, AudioService.class), new ServiceBinder(audio.get()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + "AudioCache.action.START", null, app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), new ServiceBinder(cache));
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Both the position and the id are the row index.
        dashboard.onItemClick(null, null, dashboardPosition, dashboardPosition);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // The screen class is read from the intent the dashboard started, so the same code opens
        // whichever screen the row leads to.
        controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        screen = controller.get();
        list = (ListView)screen.findViewById(android.R.id.list);
        // The menu is built here and filled through onCreatePanelMenu, so findItem reaches the
        // screen's own items.
        menu = new MenuBuilder(screen);
        screen.onCreatePanelMenu(0, menu);
        // No saved playlist: the manager expands the arrays, the .pls through the server, under the spinner.
        runServices(() -> shadowOf(app).peekNextStartedService() != null && String.valueOf(shadowOf(app).peekNextStartedService().getAction()).endsWith("EXPAND"));
        // The refresh action view is the spinner: present while expanding, gone once the three
        // rows are listed.
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        runServices(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertNull(menu.findItem(R.id.refresh).getActionView());
    }

    @After
    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        DataSource.reset();
        // A test that failed while holding the status page back must not keep the server waiting.
        statusGate.countDown();
        server.stop(0);
    }

    /**
     * Hands the intents the screen started to the services, one a turn so that the condition is
     * seen between them, until it holds.
     */
    void runServices(BooleanSupplier done) throws Exception {
        // At most 1500 turns, 10 ms apart; each turn takes at most one queued intent and then
        // idles the main looper.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && started.getComponent().getClassName().equals(P + "AudioService")) {
                // Audio commands go to the bound instance, so starting and binding share its
                // state.
                audio.withIntent(started).startCommand(0, ++startId);
            } else if (started != null) {
                // Any other service is built anew, created and started once per intent.
                Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create().startCommand(0, ++startId);
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Fails the test if the condition never held within the turns.
        assertTrue(done.getAsBoolean());
    }

    boolean showingTrackInfo() throws Exception {
        // Reads the field declared on the concrete screen class by reflection, so each radio
        // screen must declare its own showingTrackInfo.
        return screen.getClass().getDeclaredField("showingTrackInfo").getBoolean(screen);
    }

    static String text(View root, int id) {
        return ((TextView)root.findViewById(id)).getText().toString();
    }

    /**
     * The row position becomes the item id and the group picks the action: 6 shows track info and
     * 4 shares.
     */
    static RoboMenuItem contextItem(int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        return item;
    }

    /** Shows the track info of a row and returns the dialog's view once it is filled; OK closes it. */
    View trackInfo(int position) throws Exception {
        screen.onContextItemSelected(contextItem(6, position));
        runServices(() -> {
            try {
                return showingTrackInfo();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Taken before OK closes the dialog; its texts stay readable afterwards.
        View view = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
        ((AlertDialog)ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(showingTrackInfo());
        // Robolectric prepares a managed dialog only when it creates it.
        screen.removeDialog(2);
        return view;
    }

    /** Shuffle goes on and off from its box; repeat goes through one track, all tracks and off from its box. */
    void shuffleBoxTogglesAndRepeatBoxCycles(Supplier<Playlist> playlist) {
        // A bare view with the box's id is enough, since the screen's onClick is called directly.
        View box = new View(screen);
        box.setId(R.id.indicator_shuffle_box);
        ((View.OnClickListener)screen).onClick(box);
        assertEquals(PlaylistMode.SHUFFLE, playlist.get().getPlaylistMode());
        ((View.OnClickListener)screen).onClick(box);
        assertEquals(PlaylistMode.SEQUENTIAL, playlist.get().getPlaylistMode());
        box.setId(R.id.indicator_repeat_box);
        // Each click on the repeat box moves to the next mode in this order.
        for (RepeatMode mode : new RepeatMode[] {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF}) {
            ((View.OnClickListener)screen).onClick(box);
            assertEquals(mode, playlist.get().getRepeatMode());
        }
    }

    @Test
    public void theScreenListsPlaysPausesStopsShowsTrackInfoRefreshesAndShares() throws Exception {
        for (int row = 0; row < 3; row++) {
            assertEquals(titles[row], text(list.getAdapter().getView(row, null, list), R.id.row_title));
        }

        shadowOf(list).performItemClick(1);
        // The stream row plays; 2 s on the main looper moves the shown time to 0:02.
        runServices(() -> audio.get().isPlaying());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(titles[1], text(screen.getWindow().getDecorView(), R.id.track_title));
        assertEquals("0:02", text(screen.getWindow().getDecorView(), R.id.time_current));
        // The cache follows what plays.
        runServices(() -> cache.getStatus("http://127.0.0.1:18080/stream") == CacheItemState.STREAMING);

        screen.findViewById(R.id.pause).performClick();
        runServices(() -> audio.get().isPaused());
        View time = screen.findViewById(R.id.time_current);
        // While paused, the time blinks: invisible after 500 ms and visible after 500 ms more.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, time.getVisibility());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, time.getVisibility());
        // Play goes on with the row that was paused; next moves on from it to the clip.
        screen.findViewById(R.id.play).performClick();
        runServices(() -> audio.get().isPlaying());
        screen.findViewById(R.id.next).performClick();
        runServices(() -> "Bundled clip".equals(audio.get().getNowPlayingText()));
        screen.findViewById(R.id.stop).performClick();
        runServices(() -> audio.get().getState() == PlaybackState.Stopped);
        // Stopping resets the shown time.
        assertEquals("0:00", text(time, R.id.time_current));

        View info = trackInfo(1);
        // The title gains the song from the status page after a blank line, and the shoutcast text
        // gains the listener counts.
        assertEquals(titles[1] + "\n\nTest song, live", text(info, R.id.title_text));
        assertTrue(text(info, R.id.shoutcast_text).contains("Listeners: 2 (1 unique)"));
        // Asset file descriptors map to the data source "asset", so metadata registered under that
        // name reaches the clip.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Mivorio");
        info = trackInfo(2);
        assertEquals("Bundled clip", text(info, R.id.title_text));
        assertEquals("Mivorio", text(info, R.id.artist_text));
        // A field with no metadata is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.album_text).getVisibility());

        screen.onMenuItemSelected(0, menu.findItem(R.id.refresh));
        // Refresh shows the spinner, then hides it once the list is rebuilt.
        runServices(() -> menu.findItem(R.id.refresh).getActionView() != null);
        runServices(() -> menu.findItem(R.id.refresh).getActionView() == null);

        screen.onContextItemSelected(contextItem(4, 1));
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text names row 1's title and its stream URI.
        assertEquals("Listening to " + titles[1] + " http://127.0.0.1:18080/stream", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
