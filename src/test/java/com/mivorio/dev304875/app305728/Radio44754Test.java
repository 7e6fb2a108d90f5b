/*
 * Runs RadioTestBase's shared test for dashboard row 0 and then one test on a short 320x240
 * screen. With status null the base server answers 404 for the status page, and the track info
 * then shows only the title. A latch holds the status read while the progress dialog is cancelled.
 * The screen is then destroyed and built again to see where its list starts.
 */
package com.mivorio.dev304875.app305728;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Radio44754's jobs (RadioTestBase), then an unreadable status page, a cancelled read and the
 * list position kept when the screen is opened again.
 */
public class Radio44754Test extends RadioTestBase {

    public Radio44754Test() {
        super(0, "Local stream", "Direct stream", "Bundled clip");
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void anUnreadableStatusGivesTheTitleOnlyACancelledReadShowsNothingAndTheListPositionIsKept() throws Exception {
        Radio44754 radio = (Radio44754)screen;
        // A null status makes the base server answer 404 for the status page.
        status = null;
        View info = trackInfo(0);
        assertEquals("Local stream", text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());

        // A closed gate makes the server hold the status response until countDown, so the cancel
        // below happens while the read is still in flight.
        statusGate = new CountDownLatch(1);
        // Group 6 on row 1, the same context item trackInfo uses.
        radio.onContextItemSelected(contextItem(6, 1));
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertNull(radio.trackInfoLoader);
        assertNull(radio.trackInfoItem);
        // Releasing the gate lets the held read finish; 300 ms and an idle later, showingTrackInfo
        // must still be false, so the late result is dropped.
        statusGate.countDown();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(radio.showingTrackInfo);

        list.setSelection(1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, list.getFirstVisiblePosition());
        controller.pause().stop().destroy();
        // A new instance, not a recreate: the first visible row is still 1, so it comes from state
        // that outlives the destroyed activity.
        screen = Robolectric.buildActivity(Radio44754.class).setup().get();
        list = ((Radio44754)screen).getListView();
        runServices(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, list.getFirstVisiblePosition());
    }
}
