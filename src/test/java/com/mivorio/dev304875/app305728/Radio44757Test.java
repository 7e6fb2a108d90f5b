package com.mivorio.dev304875.app305728;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Radio44757's jobs (RadioTestBase), then the track info of an asset that can't be opened and of
 * no item at all.
 */
public class Radio44757Test extends RadioTestBase {

    public Radio44757Test() {
        super(2, "Loopback live", "Live", "Bundled clip");
    }

    @Test
    public void anAssetThatCantBeOpenedShowsWhatItHasAndNoItemOnlyAToast() throws Exception {
        Radio44757 radio = (Radio44757)screen;
        radio.playlist.items.set(2, new AudioItem("missing.mp3", "Gone", "Not bundled.", TrackType.ASSET));
        assertEquals("Not bundled.", text(trackInfo(2), R.id.description_text));
        assertNull(radio.trackInfoItem);

        radio.showDialog(3);
        ShadowLooper.idleMainLooper();
        assertEquals("Unable to get the track info.", ShadowToast.getTextOfLatestToast());
    }
}
