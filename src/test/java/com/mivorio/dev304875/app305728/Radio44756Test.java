package com.mivorio.dev304875.app305728;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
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
public class Radio44756Test {
    static final String P = "com.mivorio.dev304875.app305728.";
    final Application app = RuntimeEnvironment.getApplication();
    HttpServer server;
    String status = "<html><body>2,1,4,32,1,128,Test song</body></html>";
    long statusDelay;
    ServiceController<AudioService> audio;
    AudioCacheService cache;
    Radio44756 radio;
    ListView list;
    Menu menu;
    int startId;

    /** The stations name the local server (127.0.0.1:18080); this test's server answers for it. */
    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/7.html")) {
                try {
                    Thread.sleep(statusDelay);
                } catch (InterruptedException e) {
                }
            }
            byte[] body = (path.equals("/stream.pls") ? "[playlist]\nNumberOfEntries=1\nFile1=http://127.0.0.1:18080/stream\nTitle1=Live\n"
                    : path.equals("/7.html") ? status : "").getBytes("UTF-8");
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
    }

    @After
    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        DataSource.reset();
        server.stop(0);
    }

    /** Opens the screen with its services bound, and waits for the expanded list. */
    void open() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        audio = Robolectric.buildService(AudioService.class).create();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + "audio.action.START", null, app, AudioService.class),
                new ComponentName(app, AudioService.class), new ServiceBinder(audio.get()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + "AudioCache.action.START", null, app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), new ServiceBinder(cache));
        radio = Robolectric.buildActivity(Radio44756.class).setup().get();
        list = radio.getListView();
        menu = new MenuBuilder(radio);
        radio.onCreatePanelMenu(0, menu);
        // No saved playlist: the manager expands the arrays, the .pls through the server, under the spinner.
        runServices(() -> shadowOf(app).peekNextStartedService() != null && shadowOf(app).peekNextStartedService().getAction().endsWith("EXPAND"));
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        runServices(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertNull(menu.findItem(R.id.refresh).getActionView());
    }

    /** Hands the intents the screen started to the services, until the condition holds. */
    void runServices(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getComponent().getClassName().equals(P + "AudioService")) {
                    audio.withIntent(started).startCommand(0, ++startId);
                } else if (started.getComponent().getClassName().equals(P + "Radio44756_PlaylistManager")) {
                    Robolectric.buildService(Radio44756_PlaylistManager.class, started).create().startCommand(0, ++startId);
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

    /** Shows the track info of a row and returns the dialog's view once it is filled. */
    View trackInfo(int position) throws Exception {
        radio.onContextItemSelected(contextItem(6, position));
        runServices(() -> radio.showingTrackInfo);
        View view = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
        ((AlertDialog)ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric prepares a managed dialog only when it creates it.
        radio.removeDialog(2);
        return view;
    }

    @Test
    public void theScreenListsPlaysPausesStopsShowsTrackInfoRefreshesAndShares() throws Exception {
        open();
        assertEquals("Live", text(list.getAdapter().getView(0, null, list), R.id.row_title));
        assertEquals("Bundled clip", text(list.getAdapter().getView(2, null, list), R.id.row_title));

        shadowOf(list).performItemClick(1);
        runServices(() -> audio.get().isPlaying());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View window = radio.getWindow().getDecorView();
        assertEquals("Local stream", text(window, R.id.track_title));
        assertEquals("0:02", text(window, R.id.time_current));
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

        View info = trackInfo(1);
        assertEquals("Local stream\n\nTest song", text(info, R.id.title_text));
        assertTrue(text(info, R.id.shoutcast_text).contains("Listeners: 2 (1 unique)"));
        assertTrue(text(info, R.id.shoutcast_text).contains("Bitrate: 128 kbps"));
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Mivorio");
        info = trackInfo(2);
        assertEquals("Bundled clip", text(info, R.id.title_text));
        assertEquals("Mivorio", text(info, R.id.artist_text));
        assertEquals(View.GONE, info.findViewById(R.id.album_text).getVisibility());

        radio.onMenuItemSelected(0, menu.findItem(R.id.refresh));
        runServices(() -> menu.findItem(R.id.refresh).getActionView() != null);
        runServices(() -> menu.findItem(R.id.refresh).getActionView() == null);

        radio.onContextItemSelected(contextItem(4, 1));
        Intent sent = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Local stream http://127.0.0.1:18080/stream", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theConnectionAdoptsOnlyAMatchingListAndTrackInfoFallsBackOrCancels() throws Exception {
        open();
        Playlist own = radio.currentPlaylist;
        AudioService service = audio.get();
        service.setPlaylist(new PlaylistBuilder(app).setFolder("other").setTracks(new String[] {"http://127.0.0.1:18080/other"},
                new String[] {"Other"}, new String[] {""}, new String[] {"stream"}).build());
        new PlaybackServiceConnection2(radio).onServiceConnected(null, new ServiceBinder(service));
        assertSame(own, radio.currentPlaylist);
        service.setPlaylist(Playlist.CREATOR.createFromParcel(parcel(own)));
        new PlaybackServiceConnection2(radio).onServiceConnected(null, new ServiceBinder(service));
        assertSame(service.getPlaylist(), radio.currentPlaylist);
        assertNotSame(own, radio.currentPlaylist);

        // Go to current track: only once a track is current.
        radio.onMenuItemSelected(0, menu.findItem(R.id.goto_current_track));
        assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(2);
        radio.onMenuItemSelected(0, menu.findItem(R.id.goto_current_track));
        assertEquals(2, list.getSelectedItemPosition());

        // A status page that is not one gives the station's own title; cancelling the wait drops the fetch.
        status = "<html><body>Not here</body></html>";
        View info = trackInfo(0);
        assertEquals("Live", text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        statusDelay = 300;
        radio.onContextItemSelected(contextItem(6, 0));
        assertNotNull(radio.trackInfoTask);
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertNull(radio.trackInfoTask);
        assertNull(radio.trackInfoItem);
        Thread.sleep(600);
        ShadowLooper.idleMainLooper();
        assertFalse(radio.showingTrackInfo);
    }

    static android.os.Parcel parcel(Playlist playlist) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        playlist.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    static final class Received implements MetadataCallback {
        ShoutcastMetadata metadata;

        public void onShoutcastMetadata(ShoutcastMetadata metadata) {
            this.metadata = metadata;
        }
    }

    static ShoutcastMetadata streamInfo(String uri) throws Exception {
        Received received = new Received();
        new StreamInfoTask(received).execute(uri);
        for (int i = 0; i < 200 && received.metadata == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return received.metadata;
    }

    @Test
    public void streamInfoReadsTheStatusPageOfTheStreamsHostAndFallsBackToEmpty() throws Exception {
        System.clearProperty("http.proxyHost");
        status = "<html><body>3,1,5,100,2,128,Artist - Song, live</body></html>";
        ShoutcastMetadata metadata = streamInfo("http://127.0.0.1:" + server.getAddress().getPort() + "/stream");
        assertEquals(3, metadata.getCurrentListeners());
        assertEquals(1, metadata.getStreamStatus());
        assertEquals(5, metadata.getPeakListeners());
        assertEquals(100, metadata.getMaxListeners());
        assertEquals(2, metadata.getUniqueListeners());
        assertEquals(128, metadata.getBitrate());
        assertEquals("Artist - Song, live", metadata.getSongTitle());
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        closed.close();
        assertSame(ShoutcastMetadata.empty(), streamInfo("http://127.0.0.1:" + closed.getLocalPort() + "/stream"));
        assertSame(ShoutcastMetadata.empty(), ShoutcastMetadata.parse("1,1,x,4,5,6,song"));
    }

    @Test
    public void timeIsShownAsMinutesAndSecondsThenWithHours() {
        assertEquals("0:07", TimeFormatter.format(7));
        assertEquals("12:05", TimeFormatter.format(725));
        assertEquals("1:00:09", TimeFormatter.format(3609));
    }
}
