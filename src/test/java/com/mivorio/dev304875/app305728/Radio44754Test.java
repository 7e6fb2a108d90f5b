package com.mivorio.dev304875.app305728;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class Radio44754Test {
    static final String P = "com.mivorio.dev304875.app305728.";
    HttpServer server;
    volatile String status = "3,1,5,100,2,128,Song A";
    volatile long delay;
    ServiceController<AudioService> audio;
    Radio44754 radio;
    int startId;

    /**
     * The stations name the local server (127.0.0.1:18080); this test's server answers for it as
     * their proxy. The services the screen binds are the app's own.
     */
    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
            byte[] body = (path.equals("/stream.pls") ? "[playlist]\nNumberOfEntries=2\nFile1=http://127.0.0.1:18080/one\nTitle1=Live one\n"
                    + "File2=http://127.0.0.1:18080/two\nTitle2=Live two\n" : "<html><body>" + status + "</body></html>").getBytes("UTF-8");
            exchange.sendResponseHeaders(path.equals("/stream.pls") || status != null ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        Application app = RuntimeEnvironment.getApplication();
        audio = Robolectric.buildService(AudioService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + "audio.action.START", null, app, AudioService.class),
                new ComponentName(app, AudioService.class), new ServiceBinder(audio.get()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + "AudioCache.action.START", null, app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), new ServiceBinder(Robolectric.buildService(AudioCacheService.class).create().get()));
    }

    @After
    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        server.stop(0);
    }

    /** Opens the screen with the given intent and waits for the manager's three stations. */
    ActivityController<Radio44754> open(Intent intent) throws Exception {
        ActivityController<Radio44754> controller = Robolectric.buildActivity(Radio44754.class, intent).setup();
        radio = controller.get();
        run(() -> radio.getListAdapter() != null && radio.getListAdapter().getCount() == 3);
        return controller;
    }

    /** Hands the intents the screen starts to the services, until the condition holds. */
    void run(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (intent.getComponent().getClassName().equals(P + "AudioService")) {
                    audio.withIntent(intent).startCommand(0, ++startId);
                } else {
                    Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, ++startId);
                }
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    String text(int id) {
        return ((TextView) radio.findViewById(id)).getText().toString();
    }

    static RoboMenuItem item(int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        return item;
    }

    @Test
    public void fromTheDashboardTheStationsPlayPauseBlinkStopShowInfoShareAndRefresh() throws Exception {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        GridView grid = (GridView) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
        grid.performItemClick(null, 0, 0);
        open(shadowOf(dashboard).getNextStartedActivity());
        assertEquals("Live one", ((AudioItem) radio.getListAdapter().getItem(0)).getTitle());
        assertEquals("http://127.0.0.1:18080/stream", ((AudioItem) radio.getListAdapter().getItem(2)).getUri());

        shadowOf(radio.getListView()).performItemClick(1);
        run(() -> audio.get().isPlaying() && text(R.id.track_title).equals("Live two"));
        assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, radio.findViewById(R.id.play).getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("0:02", text(R.id.time_current));

        radio.findViewById(R.id.pause).performClick();
        run(() -> audio.get().isPaused() && radio.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        View time = radio.findViewById(R.id.time_current);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, time.getVisibility());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, time.getVisibility());
        radio.findViewById(R.id.stop).performClick();
        run(() -> audio.get().getState() == PlaybackState.Stopped);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("0:00", text(R.id.time_current));

        radio.onContextItemSelected(item(6, 2));
        run(() -> radio.showingTrackInfo);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Direct stream\n\nSong A", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString().startsWith("Stream is online\nListeners: 3 (2 unique)"));
        assertEquals(View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(radio.showingTrackInfo);

        radio.onContextItemSelected(item(4, 0));
        assertEquals("Listening to Live one http://127.0.0.1:18080/one", shadowOf(radio).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        android.view.Menu menu = new com.android.internal.view.menu.MenuBuilder(radio);
        radio.onCreatePanelMenu(0, menu);
        radio.onMenuItemSelected(0, menu.findItem(R.id.refresh));
        run(() -> menu.findItem(R.id.refresh).getActionView() != null);
        run(() -> menu.findItem(R.id.refresh).getActionView() == null);
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void anUnreadableStatusGivesTheTitleOnlyACancelledReadShowsNothingAndTheListPositionIsKept() throws Exception {
        ActivityController<Radio44754> controller = open(null);
        status = null;
        radio.onContextItemSelected(item(6, 0));
        run(() -> radio.showingTrackInfo);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Live one", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        assertFalse(radio.showingTrackInfo);

        delay = 300;
        radio.onContextItemSelected(item(6, 1));
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertNull(radio.trackInfoLoader);
        assertNull(radio.trackInfoItem);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(radio.showingTrackInfo);

        radio.getListView().setSelection(1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, radio.getListView().getFirstVisiblePosition());
        controller.pause().stop().destroy();
        open(null);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, radio.getListView().getFirstVisiblePosition());
    }
}
