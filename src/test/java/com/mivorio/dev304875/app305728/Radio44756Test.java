/*
 * Runs the shared test for dashboard row 1, and the indicator check against Radio44756's
 * currentPlaylist. It then covers rules shared by the radio screens. A service connection replaces
 * the screen's list only with one holding the same tracks. Go to current track needs a clicked
 * row. A status page that can't be fetched, or a malformed one, yields the shared empty metadata.
 * TimeFormatter adds hours from 3600 s up.
 */
package com.mivorio.dev304875.app305728;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Parcel;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Radio44756's jobs (RadioTestBase) and its shuffle and repeat boxes, then the rules the radio
 * screens share, tested here once: the service connection adopts only a list with the same tracks,
 * go to current track, the status page read and the time format.
 */
public class Radio44756Test extends RadioTestBase {

    public Radio44756Test() {
        super(1, "Local stream", "Station stream", "Bundled clip");
    }

    @Test
    public void theConnectionAdoptsOnlyAMatchingListAndGoToCurrentTrackNeedsOne() throws Exception {
        Radio44756 radio = (Radio44756)screen;
        Playlist own = radio.currentPlaylist;
        AudioService service = audio.get();
        // A playlist with another folder and another track; connecting must leave the screen's own
        // object in place.
        service.setPlaylist(new PlaylistBuilder(app).setFolder("other").setTracks(new String[] {"http://127.0.0.1:18080/other"},
                new String[] {"Other"}, new String[] {""}, new String[] {"stream"}).build());
        new PlaybackServiceConnection2(radio).onServiceConnected(null, new ServiceBinder(service));
        assertSame(own, radio.currentPlaylist);
        // A parcel round trip gives a separate object with the same tracks, which the connection
        // adopts, so afterwards the screen holds the service's instance.
        Parcel parcel = Parcel.obtain();
        own.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        service.setPlaylist(Playlist.CREATOR.createFromParcel(parcel));
        new PlaybackServiceConnection2(radio).onServiceConnected(null, new ServiceBinder(service));
        assertSame(service.getPlaylist(), radio.currentPlaylist);

        // Before any row is clicked nothing is current, so the menu item only shows a toast.
        radio.onMenuItemSelected(0, menu.findItem(R.id.goto_current_track));
        assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
        // Clicking row 2 makes it current; the menu item then selects that row.
        shadowOf(list).performItemClick(2);
        radio.onMenuItemSelected(0, menu.findItem(R.id.goto_current_track));
        assertEquals(2, list.getSelectedItemPosition());
    }

    @Test
    public void theIndicatorBoxesToggleShuffleAndCycleRepeat() {
        shuffleBoxTogglesAndRepeatBoxCycles(() -> ((Radio44756)screen).currentPlaylist);
    }

    /**
     * Keeps the last metadata delivered; streamInfo polls this field.
     */
    static final class Received implements MetadataCallback {
        ShoutcastMetadata metadata;

        public void onShoutcastMetadata(ShoutcastMetadata metadata) {
            this.metadata = metadata;
        }
    }

    /**
     * Runs a StreamInfoTask and polls up to 1000 times, 10 ms apart, idling the main looper so its
     * result can be delivered; returns null if nothing came.
     */
    static ShoutcastMetadata streamInfo(String uri) throws Exception {
        Received received = new Received();
        new StreamInfoTask(received).execute(uri);
        for (int i = 0; i < 1000 && received.metadata == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return received.metadata;
    }

    @Test
    public void anUnreachableOrMalformedStatusPageIsEmptyAndTimeShowsHoursFromOneHour() throws Exception {
        // Without the proxy property the request goes straight to the port below.
        System.clearProperty("http.proxyHost");
        // Binding port 0 and closing the socket leaves a loopback port with nothing listening, so
        // the connection is refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        closed.close();
        // assertSame: a failed read returns the shared empty instance, not a new object.
        assertSame(ShoutcastMetadata.empty(), streamInfo("http://127.0.0.1:" + closed.getLocalPort() + "/stream"));
        assertSame(ShoutcastMetadata.empty(), ShoutcastMetadata.parse("1,1,x,4,5,6,song"));

        // 3609 s is 1 h, 0 min and 9 s, so the hour is shown and minutes and seconds are padded to
        // two digits.
        assertEquals("1:00:09", TimeFormatter.format(3609));
    }
}
