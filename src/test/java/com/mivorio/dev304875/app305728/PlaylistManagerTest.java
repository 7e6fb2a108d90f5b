package com.mivorio.dev304875.app305728;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Package prefix: actions and broadcasts are named per screen as P + screen +
     * ".PlaylistManager.action." or ".broadcast." plus a name, and activity class names start with
     * it too.
     */
    static final String P = "com.mivorio.dev304875.app305728.";
    /**
     * Prefix of every extra key, both the ones the test sends and the ones it reads back from
     * broadcasts.
     */
    static final String X = P + "PlaylistManager.extra.";
    /**
     * Shared by all tests of the class: created in serve and stopped in stop.
     */
    static HttpServer server;

    @BeforeClass
    public static void serve() throws Exception {
        // Answers as a proxy for the stations' host, 127.0.0.1:18080, which may be taken by the local server.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/stream.pls", exchange -> {
            // Title2 comes before File2, so the manager must pair each File with its Title by
            // number; the test later expects item 1 to be live2 titled "Live two".
            byte[] body = ("[playlist]\nNumberOfEntries=2\nFile1=http://127.0.0.1:18080/live\nTitle1=Live one\n"
                    + "Title2=Live two\nFile2=http://127.0.0.1:18080/live2\n").getBytes("UTF-8");
            // A fixed length equal to the body, so the client reads exactly these bytes before the
            // exchange is closed.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port is the one the OS picked when the server was bound to port 0.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
    }

    @AfterClass
    public static void stop() {
        // Cleared before the server stops, so other test classes run in the same JVM don't send
        // requests to a dead port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        server.stop(0);
    }

    /**
     * An AUTOMATIC request for Radio44756's folder that repeats all tracks; the expanded result is
     * checked against its folder, its repeat mode and isSamePlaylist.
     */
    static Playlist request() {
        return new PlaylistBuilder(RuntimeEnvironment.getApplication()).setFolder("Radio44756/radio_playlist_305728_304875_44756")
                .setType(PlaylistType.AUTOMATIC).setRepeatMode(RepeatMode.ALL_TRACKS).setActivityClassName(P + "Radio44756").build();
    }

    /**
     * Uses Radio44756's four track arrays whatever the screen, so every manager expands the same
     * tracks. The file is screen + "_playlist.json", which load must name to read it back, and
     * SAVE_AFTER_EXPANDING makes a PLAYLIST_SAVED broadcast follow the expand.
     */
    static Intent expand(String screen, Playlist playlist) {
        return new Intent(P + screen + ".PlaylistManager.action.EXPAND").putExtra(X + "PLAYLIST", playlist)
                .putExtra(X + "FILES_RES_ID", R.array.Radio44756_track_files).putExtra(X + "TITLES_RES_ID", R.array.Radio44756_track_titles)
                .putExtra(X + "DESCRIPTIONS_RES_ID", R.array.Radio44756_track_descriptions).putExtra(X + "TRACK_TYPES_RES_ID", R.array.Radio44756_track_types)
                .putExtra(X + "FILENAME", screen + "_playlist.json").putExtra(X + "SAVE_AFTER_EXPANDING", true);
    }

    /**
     * maxAge is in milliseconds; a saved file older than that comes back as PLAYLIST_NOT_LOADED
     * with status STALE.
     */
    static Intent load(String screen, String filename, long maxAge) {
        return new Intent(P + screen + ".PlaylistManager.action.LOAD").putExtra(X + "FILENAME", filename).putExtra(X + "MAX_AGE_MILLISECS", maxAge);
    }

    /**
     * create, then startCommand with flags 0 and start id 1, runs onStartCommand once; the
     * controller is returned so that later commands reach the same instance.
     */
    static <T extends Service> ServiceController<T> start(Class<T> manager, Intent intent) {
        return Robolectric.buildService(manager, intent).create().startCommand(0, 1);
    }

    /**
     * Polls up to 2000 times, 10 ms apart (about 20 s), idling the main looper between polls so
     * that work the manager posts there can run. Earlier broadcasts with the same action stay in
     * the list and would match again, which is why the cancel test clears it between steps.
     */
    static Intent await(String action) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 2000; i++) {
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // The list is copied to an array before it is walked, because broadcasts may be added
            // to it during the walk.
            for (Intent intent : sent.toArray(new Intent[0])) {
                if (action.equals(intent.getAction())) return intent;
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("no broadcast " + action);
    }

    @Test
    public void expandFetchesThePlsSavesAndLoadGivesItBack() throws Exception {
        Playlist request = request();
        start(Radio44756_PlaylistManager.class, expand("Radio44756", request));
        Playlist expanded = await(P + "Radio44756.PlaylistManager.broadcast.PLAYLIST_EXPANDED").getParcelableExtra(X + "PLAYLIST");
        // SAVED is awaited as well, so the status below is read only after the save.
        await(P + "Radio44756.PlaylistManager.broadcast.PLAYLIST_SAVED");
        assertEquals(LoadStatus.SAVED, Radio44756_PlaylistManager.getStatus(RuntimeEnvironment.getApplication()));

        // The one .pls entry of the arrays is replaced in place by its two entries (items 0 and
        // 1), so three array tracks become four.
        assertEquals(4, expanded.size());
        assertEquals("http://127.0.0.1:18080/live2", expanded.getItem(1).getUri());
        assertEquals("Live two", expanded.getItem(1).getTitle());
        assertTrue(expanded.getItem(0).getTrackType().isLiveStream());
        assertEquals("Station stream", expanded.getItem(2).getTitle());
        assertTrue(expanded.getItem(3).isAsset());
        assertEquals(request.getFolder(), expanded.getFolder());
        assertEquals(RepeatMode.ALL_TRACKS, expanded.getRepeatMode());
        assertTrue(expanded.isSamePlaylist(request));

        // 86400000 ms is one day (24 × 60 × 60 × 1000), so the file saved moments ago loads as
        // FRESH.
        start(Radio44756_PlaylistManager.class, load("Radio44756", "Radio44756_playlist.json", 86400000L));
        Playlist loaded = await(P + "Radio44756.PlaylistManager.broadcast.PLAYLIST_LOADED").getParcelableExtra(X + "PLAYLIST");
        // matches rather than assertSame, since the loaded playlist is a new object read from the
        // file.
        assertTrue(loaded.matches(expanded));
        assertEquals(request.getFolder(), loaded.getFolder());
        assertEquals(LoadStatus.FRESH, Radio44756_PlaylistManager.getStatus(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void staleFileIsNotLoaded() throws Exception {
        // Radio44757's own manager and file, separate from the ones Radio44756 uses.
        start(Radio44757_PlaylistManager.class, expand("Radio44757", request()));
        await(P + "Radio44757.PlaylistManager.broadcast.PLAYLIST_SAVED");
        // Sleeping 5 ms makes the saved file at least that old, past the 1 ms max age given below.
        Thread.sleep(5);
        start(Radio44757_PlaylistManager.class, load("Radio44757", "Radio44757_playlist.json", 1));
        assertEquals("STALE", await(P + "Radio44757.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED").getStringExtra(X + "STATUS"));
    }

    @Test
    public void aFailedFetchIsAnExpandErrorAndAfterCancelLoadAndExpandReportCancelledOnceOnEachManager() throws Exception {
        // With the titles array given as the files, the expand fails, and the failure arrives as
        // an ERROR broadcast with status ERROR_EXPANDING.
        ServiceController<Radio44754_PlaylistManager> manager = start(Radio44754_PlaylistManager.class,
                expand("Radio44754", request()).putExtra(X + "FILES_RES_ID", R.array.Radio44756_track_titles));
        assertEquals("ERROR_EXPANDING", await(P + "Radio44754.PlaylistManager.broadcast.ERROR").getStringExtra(X + "STATUS"));
        // Cleared so the next await can't return this ERROR again.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

        // CANCEL and LOAD go to the same instance with start ids 2 and 3; the load that follows
        // the cancel ends as CANCELLED_LOADING, and nothing is left loading or expanding.
        manager.withIntent(new Intent(P + "Radio44754.PlaylistManager.action.CANCEL")).startCommand(0, 2);
        manager.withIntent(load("Radio44754", "Radio44754_playlist.json", 0)).startCommand(0, 3);
        assertEquals("CANCELLED_LOADING", await(P + "Radio44754.PlaylistManager.broadcast.ERROR").getStringExtra(X + "STATUS"));
        assertFalse(Radio44754_PlaylistManager.isLoadingOrExpanding(RuntimeEnvironment.getApplication()));

        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // A later expand on the same instance is cancelled too, this time as CANCELLED_EXPANDING.
        manager.withIntent(expand("Radio44754", request())).startCommand(0, 4);
        assertEquals("CANCELLED_EXPANDING", await(P + "Radio44754.PlaylistManager.broadcast.ERROR").getStringExtra(X + "STATUS"));
        // The pause gives a second, late broadcast time to arrive; exactly one may be in the list.
        Thread.sleep(100);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertEquals(LoadStatus.CANCELLED_EXPANDING, Radio44754_PlaylistManager.getStatus(RuntimeEnvironment.getApplication()));

        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // Here CANCEL is the first command a new Radio44756 instance receives, before any job; the
        // expand that follows must still end cancelled, with a single broadcast.
        start(Radio44756_PlaylistManager.class, new Intent(P + "Radio44756.PlaylistManager.action.CANCEL"))
                .withIntent(expand("Radio44756", request())).startCommand(0, 2);
        assertEquals("CANCELLED_EXPANDING", await(P + "Radio44756.PlaylistManager.broadcast.ERROR").getStringExtra(X + "STATUS"));
        Thread.sleep(100);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertEquals(LoadStatus.CANCELLED_EXPANDING, Radio44756_PlaylistManager.getStatus(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void cursorWrapsByHandRepeatsOneTrackAndStopsAtTheEndOtherwise() {
        // Two tracks and no current one yet, so getCurrentItem is null until the cursor moves.
        Playlist playlist = new PlaylistBuilder("id", "cls").setTracks(new String[]{"a.mp3", "b.mp3"}, new String[]{"A", "B"},
                new String[]{"", ""}, new String[]{"file", "asset"}).build();
        assertEquals(null, playlist.getCurrentItem());
        // Moving back from no track goes to the last index, 1.
        playlist.moveToPrevious();
        assertEquals(1, playlist.getCurrentTrackIndex());
        // At the last track with no repeat mode set, an AUTOMATIC advance returns false, while
        // MANUAL wraps to index 0.
        assertFalse(playlist.moveToNext(AdvanceMode.AUTOMATIC));
        assertTrue(playlist.moveToNext(AdvanceMode.MANUAL));
        assertEquals("a.mp3", playlist.getCurrentItem().getUri());
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK keeps an automatic advance on index 0.
        playlist.moveToNext(AdvanceMode.AUTOMATIC);
        assertEquals(0, playlist.getCurrentTrackIndex());
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        playlist.setCurrentTrack(1);
        // ALL_TRACKS wraps an automatic advance from 1 back to 0.
        playlist.moveToNext(AdvanceMode.AUTOMATIC);
        assertEquals(0, playlist.getCurrentTrackIndex());
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        // With two tracks, the shuffled move from 0 is asserted to land on 1, the only other
        // track.
        playlist.moveToNext(AdvanceMode.AUTOMATIC);
        assertEquals(1, playlist.getCurrentTrackIndex());
    }
}
