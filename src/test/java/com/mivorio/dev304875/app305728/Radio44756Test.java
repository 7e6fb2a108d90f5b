package com.mivorio.dev304875.app305728;

import static org.junit.Assert.assertEquals;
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
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Radio44756Test {

    static final String P = "com.mivorio.dev304875.app305728.";

    static HttpServer serve(int port, final String... pathsAndBodies) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (int i = 0; i < pathsAndBodies.length; i += 2) {
            final String body = pathsAndBodies[i + 1];
            server.createContext(pathsAndBodies[i], new HttpHandler() {
                public void handle(HttpExchange exchange) throws java.io.IOException {
                    byte[] bytes = body.getBytes("UTF-8");
                    exchange.sendResponseHeaders(200, bytes.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(bytes);
                    out.close();
                }
            });
        }
        server.start();
        return server;
    }

    ServiceController<AudioService> audio;
    int startId;

    /** Hands the intents the screen started to the services, until the condition holds. */
    void runServices(BooleanSupplier done) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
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

    @Test
    public void theScreenListsPlaysPausesStopsShowsTrackInfoRefreshesAndShares() throws Exception {
        HttpServer server = serve(0, "/stream.pls", "[playlist]\nNumberOfEntries=1\nFile1=http://127.0.0.1:18080/stream\nTitle1=Live\n",
                "/7.html", "<html><body>2,1,4,32,1,128,Test song</body></html>");
        // The stations name the local server (127.0.0.1:18080); this test's server answers for it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        Application app = RuntimeEnvironment.getApplication();
        audio = Robolectric.buildService(AudioService.class).create();
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + "audio.action.START", null, app, AudioService.class),
                new ComponentName(app, AudioService.class), new ServiceBinder(audio.get()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + "AudioCache.action.START", null, app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), new ServiceBinder(cache));
        try {
            final Radio44756 radio = Robolectric.buildActivity(Radio44756.class).setup().get();
            final ListView list = radio.getListView();
            final android.view.Menu menu = new com.android.internal.view.menu.MenuBuilder(radio);
            radio.onCreatePanelMenu(0, menu);
            // No saved playlist: the manager expands the arrays, the .pls through the server, under the spinner.
            runServices(() -> shadowOf(app).peekNextStartedService() != null && shadowOf(app).peekNextStartedService().getAction().endsWith("EXPAND"));
            assertNotNull(menu.findItem(R.id.refresh).getActionView());
            runServices(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
            assertNull(menu.findItem(R.id.refresh).getActionView());
            assertEquals("Live", text(list.getAdapter().getView(0, null, list), R.id.row_title));
            assertEquals("Bundled clip", text(list.getAdapter().getView(2, null, list), R.id.row_title));

            shadowOf(list).performItemClick(1);
            runServices(() -> audio.get().isPlaying());
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals("Local stream", text(radio.getWindow().getDecorView(), R.id.track_title));
            assertEquals("0:02", text(radio.getWindow().getDecorView(), R.id.time_current));

            radio.findViewById(R.id.pause).performClick();
            runServices(() -> audio.get().isPaused());
            View time = radio.findViewById(R.id.time_current);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertEquals(View.INVISIBLE, time.getVisibility());
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertEquals(View.VISIBLE, time.getVisibility());
            radio.findViewById(R.id.stop).performClick();
            runServices(() -> audio.get().getState() == PlaybackState.Stopped);
            assertEquals("0:00", text(radio.getWindow().getDecorView(), R.id.time_current));

            RoboMenuItem info = new RoboMenuItem(1);
            info.setGroupId(6);
            radio.onContextItemSelected(info);
            runServices(() -> radio.showingTrackInfo);
            View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
            assertEquals("Local stream\n\nTest song", text(dialog, R.id.title_text));
            assertTrue(text(dialog, R.id.shoutcast_text).contains("Listeners: 2 (1 unique)"));
            assertTrue(text(dialog, R.id.shoutcast_text).contains("Bitrate: 128 kbps"));
            ((AlertDialog)ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Robolectric prepares a managed dialog only when it creates it.
            radio.removeDialog(2);

            DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Mivorio");
            info = new RoboMenuItem(2);
            info.setGroupId(6);
            radio.onContextItemSelected(info);
            runServices(() -> radio.showingTrackInfo);
            dialog = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
            assertEquals("Bundled clip", text(dialog, R.id.title_text));
            assertEquals("Mivorio", text(dialog, R.id.artist_text));
            assertEquals(View.GONE, dialog.findViewById(R.id.album_text).getVisibility());

            radio.onMenuItemSelected(0, menu.findItem(R.id.refresh));
            runServices(() -> menu.findItem(R.id.refresh).getActionView() != null);
            runServices(() -> menu.findItem(R.id.refresh).getActionView() == null);

            RoboMenuItem share = new RoboMenuItem(1);
            share.setGroupId(4);
            radio.onContextItemSelected(share);
            Intent sent = shadowOf(radio).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("Listening to Local stream http://127.0.0.1:18080/stream", sent.getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
            server.stop(0);
        }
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
        HttpServer server = serve(0, "/7.html", "<html><body>3,1,5,100,2,128,Artist - Song, live</body></html>");
        int port = server.getAddress().getPort();
        try {
            ShoutcastMetadata metadata = streamInfo("http://127.0.0.1:" + port + "/stream");
            assertEquals(3, metadata.getCurrentListeners());
            assertEquals(1, metadata.getStreamStatus());
            assertEquals(5, metadata.getPeakListeners());
            assertEquals(100, metadata.getMaxListeners());
            assertEquals(2, metadata.getUniqueListeners());
            assertEquals(128, metadata.getBitrate());
            assertEquals("Artist - Song, live", metadata.getSongTitle());
        } finally {
            server.stop(0);
        }
        // Nobody listens there any more.
        assertSame(ShoutcastMetadata.empty(), streamInfo("http://127.0.0.1:" + port + "/stream"));
        assertSame(ShoutcastMetadata.empty(), ShoutcastMetadata.parse("<html><body>Not found</body></html>"));
        assertSame(ShoutcastMetadata.empty(), ShoutcastMetadata.parse("1,1,x,4,5,6,song"));
    }

    @Test
    public void timeIsShownAsMinutesAndSecondsThenWithHours() {
        assertEquals("0:07", TimeFormatter.format(7));
        assertEquals("12:05", TimeFormatter.format(725));
        assertEquals("1:00:09", TimeFormatter.format(3609));
    }
}
