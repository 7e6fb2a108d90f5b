/*
 * Drives AudioService and SoundboardService through start commands and checks the state, text,
 * position and error broadcasts they send. ShadowMediaPlayer gives every source a fixed length, so
 * playback time moves with the looper clock. SetRingtoneService is run separately: it copies a
 * bundled asset into a local content provider and sets the notification sound, or it broadcasts an
 * error. Shared helpers build a three-track playlist, bind a service to get its instance, and
 * collect broadcast extras by action.
 */
package com.mivorio.dev304875.app305728;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Prefix for every action, extra and class name used here.
     */
    static final String P = "com.mivorio.dev304875.app305728.";
    static final String FOLDER = "Radio44756/radio_playlist_305728_304875_44756";

    @Before
    public void media() {
        // Every data source reports a length of 60,000 ms and no preparation delay, so preparing
        // finishes without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    static Playlist playlist() {
        // One bundled asset and two streams. The four arrays run in parallel: URI, title, an empty
        // third field, and track type.
        return new PlaylistBuilder("id", P + "Radio44756").setFolder(FOLDER).setTracks(new String[]{"clip.mp3", "http://127.0.0.1:18747/live", "http://127.0.0.1:18747/other"},
                new String[]{"Chime", "Live", "Other"}, new String[]{"", "", ""}, new String[]{"asset", "stream", "stream"}).build();
    }

    static <T extends AudioService> T bind(ServiceController<T> controller) {
        Intent start = new Intent(P + "audio.action.START");
        // onBind returns a ServiceBinder whose getService hands back the service instance. The
        // cast to T is unchecked.
        return (T) ((ServiceBinder) controller.create().get().onBind(start)).getService();
    }

    static List<String> sent(String action, String extra) {
        List<String> values = new ArrayList<String>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // If a matching broadcast lacks the extra, it is recorded as the string "null".
            if ((P + "broadcast." + action).equals(intent.getAction())) values.add(String.valueOf(intent.getExtras() == null ? null : intent.getExtras().get(P + "extra." + extra)));
        }
        return values;
    }

    @Test
    public void playPauseStopAndNextDriveThePlayerAndAreBroadcast() {
        ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class);
        AudioService service = bind(controller);
        service.setPlaylist(playlist());
        service.refreshPlaylist();
        service.setAutoAdvance(false);
        // Uses flags 0 and start id 1. Each later command takes the next id.
        controller.withIntent(new Intent(service.getPlayAction()).putExtra(P + "extra.TRACK_INDEX", 0)).startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Preparing", "Playing"), sent("STATE_CHANGED", "STATE"));
        assertEquals(List.of("Chime"), sent("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"));
        assertEquals("clip.mp3", service.getCurrentItem().getUri());

        // Two seconds on the clock give position 2 and one POSITION_CHANGED per second, "1" and
        // then "2".
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(2, service.getCurrentPosition());
        assertEquals(List.of("1", "2"), sent("POSITION_CHANGED", "SEEK_POSITION"));

        controller.withIntent(new Intent(service.getPauseAction())).startCommand(0, 2);
        // While the player is paused, another two seconds leave the position at 2.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(service.isPaused());
        assertEquals(2, service.getCurrentPosition());
        controller.withIntent(new Intent(service.getStopAction())).startCommand(0, 3);
        assertEquals(List.of("Preparing", "Playing", "Paused", "Stopped"), sent("STATE_CHANGED", "STATE"));
        // A stopped service reports a position of -1.
        assertEquals(-1, service.getCurrentPosition());

        // With auto-advance off, a skip moves to track 1, the "Live" stream.
        controller.withIntent(new Intent(service.getSkipAction())).startCommand(0, 4);
        ShadowLooper.idleMainLooper();
        assertEquals("Live", service.getNowPlayingText());
        assertTrue(service.isStreaming());
        assertEquals(1, service.getPlaylist().getCurrentTrackIndex());
        // One TRACK_CHANGED comes from the first play and one from the skip.
        assertEquals(2, sent("TRACK_CHANGED", "").size());
        controller.destroy();
    }

    @Test
    public void aSoundPlayedAgainWhilePlayingRestartsFromZeroAndAFailedTrackIsAnError() {
        ServiceController<SoundboardService> controller = Robolectric.buildService(SoundboardService.class);
        SoundboardService service = bind(controller);
        service.setPlaylist(playlist());
        Intent play = new Intent(service.getPlayAction()).putExtra(P + "extra.TRACK_INDEX", 0);
        controller.withIntent(play).startCommand(0, 1);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(3, service.getCurrentPosition());
        // Playing track 0 again after 3 s resets the position to 0 without a new state broadcast,
        // so the state list stays at two.
        controller.withIntent(play).startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(0, service.getCurrentPosition());
        assertEquals(List.of("Preparing", "Playing"), sent("STATE_CHANGED", "STATE"));

        // Makes the "Live" URL fail with an IOException when it is set as the source. Skipping to
        // it then ends in Stopped, with an error naming the track.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:18747/live"), new IOException("unreachable"));
        controller.withIntent(new Intent(service.getSkipAction())).startCommand(0, 3);
        ShadowLooper.idleMainLooper();
        assertEquals("Stopped", sent("STATE_CHANGED", "STATE").get(3));
        assertEquals("Unable to play Live", sent("ERROR", "ERROR_MESSAGE").get(0));
    }

    /** Stands in for the device's audio store: keeps what is written in a file. */
    public static class AudioStore extends ContentProvider {
        /**
         * Shared with openFile. It is set before the provider is registered.
         */
        static File file;

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // Returns the given URI plus "/7" when is_notification is true, and null when it is
            // false.
            return values.getAsBoolean("is_notification") ? Uri.withAppendedPath(uri, "7") : null;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The service's writes through this descriptor land in the temp file, which is read
            // back later.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static String ringtone(int type, String asset) throws InterruptedException {
        // Puts the asset item, the folder and the ringtone type under the service's own extra
        // keys.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetRingtoneService.class)
                .putExtra(P + "SetRingtoneService.AUDIO_ITEM", new AudioItem(asset, "Chime", "", TrackType.ASSET))
                .putExtra(P + "SetRingtoneService.AUDIO_FOLDER", FOLDER).putExtra(P + "SetRingtoneService.RINGTONE_TYPE", type);
        // Cleared so that only broadcasts from this run are examined.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        Robolectric.buildService(SetRingtoneService.class, intent).create().startCommand(0, 1);
        // Polls up to 1500 times at 10 ms each, about 15 s. A null result means no matching
        // broadcast arrived.
        for (int i = 0; i < 1500; i++) {
            // Copies the list on each round, so broadcasts added in the meantime do not disturb
            // the loop.
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0])) {
                // Skipping P plus 19 characters removes "SetRingtoneService.", so an action ending
                // in RINGTONE_SET returns just "RINGTONE_SET".
                if (sent.getAction().startsWith(P + "SetRingtoneService.")) return sent.getAction().substring(P.length() + 19);
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void bundledSoundBecomesTheNotificationSoundOrAnErrorIsBroadcast() throws Exception {
        AudioStore.file = File.createTempFile("store", ".wav");
        // Registering under the authority "media" sends the service's audio inserts to AudioStore.
        Robolectric.setupContentProvider(AudioStore.class, "media");
        assertEquals("RINGTONE_SET", ringtone(RingtoneManager.TYPE_NOTIFICATION, "clip.mp3"));
        // The stored setting ends with the row id "7" that insert appended.
        assertTrue(Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.NOTIFICATION_SOUND).endsWith("/external/audio/media/7"));
        try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open(FOLDER + "/clip.mp3")) {
            // The store's file must hold exactly the bundled asset's bytes.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(AudioStore.file.toPath()));
        }
        // A missing asset ends in ERROR.
        assertEquals("ERROR", ringtone(RingtoneManager.TYPE_NOTIFICATION, "missing.wav"));
        // The ringtone type also ends in ERROR against this store, whose insert gives a URI only
        // for notification rows.
        assertEquals("ERROR", ringtone(RingtoneManager.TYPE_RINGTONE, "clip.mp3"));
    }
}
