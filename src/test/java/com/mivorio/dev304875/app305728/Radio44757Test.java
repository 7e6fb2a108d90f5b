package com.mivorio.dev304875.app305728;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Radio44757Test {
    static final String P = "com.mivorio.dev304875.app305728.";
    final Application app = RuntimeEnvironment.getApplication();
    HttpServer server;
    volatile CountDownLatch statusGate = new CountDownLatch(0);
    ServiceController<AudioService> audio;
    AudioCacheService cache;
    Radio44757 radio;
    ListView list;
    Menu menu;
    int startId;

    /**
     * The stations name the local server (127.0.0.1:18080); this test's server answers for it. The
     * screen is opened from the dashboard with its services bound, and the expanded list awaited.
     */
    @Before
    public void open() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean status = exchange.getRequestURI().getPath().equals("/7.html");
            try {
                statusGate.await();
            } catch (InterruptedException e) {
            }
            byte[] body = (status ? "<html><body>5,1,9,32,3,64,Night song</body></html>"
                    : "[playlist]\nNumberOfEntries=1\nFile1=http://127.0.0.1:18080/stream\nTitle1=Relay\n").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        audio = Robolectric.buildService(AudioService.class).create();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + "audio.action.START", null, app, AudioService.class),
                new ComponentName(app, AudioService.class), new ServiceBinder(audio.get()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + "AudioCache.action.START", null, app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), new ServiceBinder(cache));
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.onItemClick(null, null, 2, 2);
        radio = Robolectric.buildActivity(Radio44757.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        list = radio.getListView();
        menu = new MenuBuilder(radio);
        radio.onCreatePanelMenu(0, menu);
        // No saved playlist: the manager expands the arrays, the .pls through the server, under the spinner.
        runServices(() -> shadowOf(app).peekNextStartedService() != null && shadowOf(app).peekNextStartedService().getAction().endsWith("EXPAND"));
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
        server.stop(0);
    }

    /** Hands the intents the screen started to the services, until the condition holds. */
    void runServices(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getComponent().getClassName().equals(P + "AudioService")) {
                    audio.withIntent(started).startCommand(0, ++startId);
                } else if (started.getComponent().getClassName().equals(P + "Radio44757_PlaylistManager")) {
                    Robolectric.buildService(Radio44757_PlaylistManager.class, started).create().startCommand(0, ++startId);
                }
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(View root, int id) {
        return ((TextView)root.findViewById(id)).getText().toString();
    }

    static RoboMenuItem contextItem(int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        return item;
    }

    /** Shows the track info of a row and returns the dialog's view once it is filled; OK closes it. */
    View trackInfo(int position) throws Exception {
        radio.onContextItemSelected(contextItem(6, position));
        runServices(() -> radio.showingTrackInfo);
        View view = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
        ((AlertDialog)ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(radio.showingTrackInfo);
        // Robolectric prepares a managed dialog only when it creates it.
        radio.removeDialog(2);
        return view;
    }

    @Test
    public void theScreenListsPlaysPausesStopsShowsTrackInfoRefreshesAndShares() throws Exception {
        assertEquals("Loopback live", text(list.getAdapter().getView(0, null, list), R.id.row_title));
        assertEquals("Relay", text(list.getAdapter().getView(1, null, list), R.id.row_title));

        shadowOf(list).performItemClick(1);
        runServices(() -> audio.get().isPlaying());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        View window = radio.getWindow().getDecorView();
        assertEquals("Relay", text(window, R.id.track_title));
        assertEquals("0:03", text(window, R.id.time_current));
        // The cache follows what plays.
        runServices(() -> cache.getStatus("http://127.0.0.1:18080/stream") == CacheItemState.STREAMING);

        radio.findViewById(R.id.pause).performClick();
        runServices(() -> audio.get().isPaused());
        View time = radio.findViewById(R.id.time_current);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, time.getVisibility());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, time.getVisibility());
        radio.findViewById(R.id.stop).performClick();
        runServices(() -> audio.get().getState() == PlaybackState.Stopped);
        assertEquals("0:00", text(window, R.id.time_current));

        View info = trackInfo(0);
        assertEquals("Loopback live\n\nNight song", text(info, R.id.title_text));
        assertTrue(text(info, R.id.shoutcast_text).contains("Listeners: 5 (3 unique)"));
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Radio 44757");
        info = trackInfo(2);
        assertEquals("Bundled clip", text(info, R.id.title_text));
        assertEquals("Radio 44757", text(info, R.id.album_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());

        radio.onMenuItemSelected(0, menu.findItem(R.id.refresh));
        runServices(() -> menu.findItem(R.id.refresh).getActionView() != null);
        runServices(() -> menu.findItem(R.id.refresh).getActionView() == null);

        radio.onContextItemSelected(contextItem(4, 2));
        Intent sent = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Bundled clip", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theConnectionAdoptsOnlyAMatchingListAndTrackInfoFallsBackCancelsOrToasts() throws Exception {
        Playlist own = radio.playlist;
        AudioService service = audio.get();
        service.setPlaylist(new PlaylistBuilder(app).setFolder("other").setTracks(new String[] {"http://127.0.0.1:18080/other"},
                new String[] {"Other"}, new String[] {""}, new String[] {"stream"}).build());
        new AltPlaybackServiceConnection(radio).onServiceConnected(null, new ServiceBinder(service));
        assertSame(own, radio.playlist);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        own.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        service.setPlaylist(Playlist.CREATOR.createFromParcel(parcel));
        new AltPlaybackServiceConnection(radio).onServiceConnected(null, new ServiceBinder(service));
        assertSame(service.getPlaylist(), radio.playlist);

        // Go to current track: only once a track is current.
        radio.onMenuItemSelected(0, menu.findItem(R.id.goto_current_track));
        assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
        radio.playlist.setCurrentTrack(2);
        radio.onMenuItemSelected(0, menu.findItem(R.id.goto_current_track));
        assertEquals(2, list.getSelectedItemPosition());

        // An asset that can't be opened still shows the title and description it has.
        radio.playlist.items.set(2, new AudioItem("missing.mp3", "Gone", "Not bundled.", TrackType.ASSET));
        assertEquals("Not bundled.", text(trackInfo(2), R.id.description_text));
        assertNull(radio.trackInfoItem);

        // Cancelling the wait drops the fetch; with no item at all there is only a toast.
        statusGate = new CountDownLatch(1);
        radio.onContextItemSelected(contextItem(6, 0));
        assertNotNull(radio.trackInfoTask);
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertNull(radio.trackInfoTask);
        assertNull(radio.trackInfoItem);
        statusGate.countDown();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(radio.showingTrackInfo);
        radio.showDialog(3);
        ShadowLooper.idleMainLooper();
        assertEquals("Unable to get the track info.", ShadowToast.getTextOfLatestToast());
    }
}
