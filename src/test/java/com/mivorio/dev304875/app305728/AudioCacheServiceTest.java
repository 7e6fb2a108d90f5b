/*
 * Robolectric tests that drive AudioCacheService against a local HTTP server and check its
 * broadcasts, item states and files. setUp starts the server and registers a receiver that records
 * every cache and cancel broadcast. Tests bind the service, send it actions or call it directly,
 * then call await, which also runs the services the cache service starts so downloads really
 * happen. Each service's controller is kept by class name so later intents reach the same
 * instance, and tearDown destroys them all.
 */
package com.mivorio.dev304875.app305728;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String P = "com.mivorio.dev304875.app305728.";
    private HttpServer server;
    private String base;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<Intent>();
    /**
     * Keyed by class name and shared by bind and start, so a command sent after bind reaches the
     * bound instance instead of a new one.
     */
    private final Map<String, ServiceController> running = new HashMap<String, ServiceController>();
    private int startId;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets the slow response keep streaming while another request is served.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // Paths starting with /slow send 200 chunks of 10000 bytes 50 ms apart with a
                // chunked body (length 0), about 10 seconds in all, which leaves time to cancel.
                // Other paths send 10 chunks, exactly the declared 100000 bytes.
                boolean slow = path.startsWith("/slow");
                // Paths starting with /page claim HTML, which the cache service rejects; all
                // others claim audio/mpeg.
                exchange.getResponseHeaders().set("Content-Type", path.startsWith("/page") ? "text/html; charset=utf-8" : "audio/mpeg");
                exchange.sendResponseHeaders(200, slow ? 0 : 100000);
                OutputStream out = exchange.getResponseBody();
                try {
                    for (int i = 0; i < (slow ? 200 : 10); i++) {
                        out.write(new byte[10000]);
                        out.flush();
                        if (slow) Thread.sleep(50);
                    }
                } catch (Exception e) {
                }
                // Write errors, such as when a cancelled download drops the connection, are
                // swallowed above so the exchange still gets closed.
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        IntentFilter filter = new IntentFilter();
        // Each action is the package prefix, then AudioCache.broadcast., then the name, e.g.
        // ...AudioCache.broadcast.DOWNLOADED.
        for (String action : new String[] {"DOWNLOADED", "DOWNLOADING", "ALREADY_IN_CACHE", "ERROR", "DELETED", "SAVED", "LOADED"})
            filter.addAction(P + "AudioCache.broadcast." + action);
        filter.addAction(P + "FileDownloader.broadcast.CANCELLED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        for (ServiceController controller : running.values())
            controller.destroy();
        server.stop(0);
    }

    private AudioCacheService bind() {
        // create() runs onCreate; onBind is then called directly and the binder's service is cast
        // back.
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        running.put(AudioCacheService.class.getName(), controller);
        Intent intent = new Intent(app, AudioCacheService.class);
        return (AudioCacheService) ((ServiceBinder) controller.get().onBind(intent)).getService();
    }

    private void start(String className, Intent intent) {
        ServiceController controller = running.get(className);
        if (controller == null) {
            try {
                // The first command for a class builds and creates the service with that intent;
                // later commands reuse the stored controller.
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(className), intent).create();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            running.put(className, controller);
        }
        // startId grows by one with each command, as the system's ids would.
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private void send(String action, String uri) {
        Intent intent = new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class);
        // The URI is passed in the FROM_URI extra.
        intent.putExtra(P + "extra.FROM_URI", uri);
        start(AudioCacheService.class.getName(), intent);
    }

    /** Runs the services the cache service starts until the broadcast comes, as the system would. */
    private Intent await(String action) throws InterruptedException {
        // Up to 1500 rounds of about 20 ms each, roughly 30 seconds, before the test fails.
        for (int i = 0; i < 1500; i++) {
            for (Intent intent : broadcasts)
                if (intent.getAction().endsWith(action)) {
                    // The match is removed, so a later await for the same action needs a new
                    // broadcast; returning at once keeps the loop from iterating the changed list.
                    broadcasts.remove(intent);
                    return intent;
                }
            Intent started;
            // Robolectric only records startService calls, so the services the cache service
            // started are created and run here.
            while ((started = shadowOf(app).getNextStartedService()) != null)
                start(started.getComponent().getClassName(), started);
            Thread.sleep(20);
            // Idling the main looper delivers queued broadcasts to the recording receiver.
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("no " + action + " in " + broadcasts);
    }

    private static boolean hasAction(List<Intent> intents, String action) {
        for (Intent intent : intents)
            if (intent.getAction().endsWith(action)) return true;
        return false;
    }

    @Test
    public void downloadCachesTheFileAnswersAlreadyInCacheAndDeleteResetsTheItem() throws Exception {
        String uri = base + "track.mp3";
        AudioCacheService service = bind();
        send("DOWNLOAD", uri);
        Intent downloaded = await("AudioCache.broadcast.DOWNLOADED");
        String path = downloaded.getStringExtra(P + "extra.TO_PATH");
        assertEquals(uri, downloaded.getStringExtra(P + "extra.FROM_URI"));
        assertEquals(new File(service.getCacheFolder()), new File(path).getParentFile());
        // 100000 is the byte count the server sends for paths that are not slow.
        assertEquals(100000, new File(path).length());
        assertEquals(CacheItemState.DOWNLOADED, service.getItem(uri).getState());
        assertTrue(service.getItem(uri).isDownloaded());
        assertEquals(path, service.getPath(uri));

        // A second DOWNLOAD of a cached URI answers ALREADY_IN_CACHE with the same path.
        send("DOWNLOAD", uri);
        assertEquals(path, await("ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));

        send("DELETE", uri);
        assertEquals(path, await("DELETED").getStringExtra(P + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(uri));
        // DELETE returns the item to READY rather than dropping its state.
        assertEquals(CacheItemState.READY, service.getStatus(uri));
    }

    @Test
    public void htmlAnswerIsRefusedWithError() throws Exception {
        String uri = base + "page.mp3";
        AudioCacheService service = bind();
        // download returns true when it accepts the request.
        assertTrue(service.download(uri, false, false));
        Intent error = await("AudioCache.broadcast.ERROR");
        assertEquals(uri, error.getStringExtra(P + "extra.FILE"));
        assertEquals("Unacceptable content-type.", error.getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertEquals(CacheItemState.ERROR, service.getStatus(uri));
        // No file is left at the path the item would have used.
        assertFalse(new File(service.getPath(uri)).exists());
    }

    @Test
    public void cancelStopsTheRunningDownloadAndTheNextOneStillRuns() throws Exception {
        String slow = base + "slow.mp3";
        AudioCacheService service = bind();
        service.download(slow, false, false);
        // Waiting for DOWNLOADING makes sure the slow transfer is under way before it is
        // cancelled.
        await("AudioCache.broadcast.DOWNLOADING");
        service.cancelDownload(slow);
        assertEquals(slow, await("FileDownloader.broadcast.CANCELLED").getStringExtra(P + "extra.FROM_URI"));
        assertEquals(CacheItemState.CANCELLED, service.getStatus(slow));
        assertFalse(new File(service.getPath(slow)).exists());

        service.download(base + "track.mp3", false, false);
        await("AudioCache.broadcast.DOWNLOADED");
        // await consumed the CANCELLED broadcast, so neither an ERROR nor a second CANCELLED may
        // remain.
        assertFalse(hasAction(broadcasts, "ERROR"));
        assertFalse(hasAction(broadcasts, "CANCELLED"));
    }

    @Test
    public void switchCacheSavesTheLoadedCacheAndLoadsTheNamedOne() throws Exception {
        String uri = base + "track.mp3";
        AudioCacheService service = bind();
        service.switchCache("Radio44756_cache.dat");
        assertEquals("Radio44756_cache.dat", await("LOADED").getStringExtra(P + "extra.FILENAME"));
        service.download(uri, false, false);
        String path = await("AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.TO_PATH");

        service.switchCache("Radio44757_cache.dat");
        // Switching away saves the loaded cache under its own name before loading the named one,
        // so SAVED comes before LOADED.
        assertEquals("Radio44756_cache.dat", await("SAVED").getStringExtra(P + "extra.FILENAME"));
        assertEquals("Radio44757_cache.dat", await("LOADED").getStringExtra(P + "extra.FILENAME"));
        // The newly loaded cache has no entry for the URI downloaded into the other one.
        assertFalse(service.contains(uri));

        service.switchCache("Radio44756_cache.dat");
        await("SAVED");
        await("LOADED");
        // Loading the first cache again brings back the item's state and path.
        assertEquals(CacheItemState.DOWNLOADED, service.getStatus(uri));
        assertTrue(service.isCached(uri));
        assertEquals(path, service.getPath(uri));
    }
}
