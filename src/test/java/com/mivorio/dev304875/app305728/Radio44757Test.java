/*
 * Runs the shared test for dashboard row 2 and the indicator check on Radio44757's playlist field,
 * then replaces rows directly in playlist.items to test track info. A missing asset still shows
 * its description. A file URI gets the year from the shadow metadata retriever. Dialog 3 with no
 * item chosen gives only a toast.
 */
package com.mivorio.dev304875.app305728;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Radio44757's jobs (RadioTestBase) and its shuffle and repeat boxes, then the track info of an asset that can't be opened, of a
 * file on a server and of no item at all.
 */
public class Radio44757Test extends RadioTestBase {

    public Radio44757Test() {
        super(2, "Loopback live", "Local stream", "Bundled clip");
    }

    @Test
    public void theIndicatorBoxesToggleShuffleAndCycleRepeat() {
        shuffleBoxTogglesAndRepeatBoxCycles(() -> ((Radio44757)screen).playlist);
    }

    @Test
    public void anAssetThatCantBeOpenedShowsWhatItHasAFileItsTagsAndNoItemOnlyAToast() throws Exception {
        Radio44757 radio = (Radio44757)screen;
        // An asset name with no bundled file: the dialog still shows the item's own description,
        // and trackInfoItem is cleared afterwards.
        radio.playlist.items.set(2, new AudioItem("missing.mp3", "Gone", "Not bundled.", TrackType.ASSET));
        assertEquals("Not bundled.", text(trackInfo(2), R.id.description_text));
        assertNull(radio.trackInfoItem);

        String song = "http://127.0.0.1:18080/song.mp3";
        radio.playlist.items.set(0, new AudioItem(song, "Song", "", TrackType.FILE));
        // The shadow retriever answers the year registered for this URI's data source, built with
        // empty headers.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(song, new HashMap<String, String>()), MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        assertEquals("1999", text(trackInfo(0), R.id.year_text));

        // Showing dialog 3 with no item chosen gives only the toast.
        radio.showDialog(3);
        ShadowLooper.idleMainLooper();
        assertEquals("Unable to get the track info.", ShadowToast.getTextOfLatestToast());
    }
}
