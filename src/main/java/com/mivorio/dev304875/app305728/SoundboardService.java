/*
 * An AudioService for soundboard clips. It supplies its own action strings and media/music audio
 * attributes, and leaves the notification and player lifecycle hooks empty. A play request
 * restarts a clip that is already playing, and onStartCommand sends each action string to the
 * matching playback call.
 */
package com.mivorio.dev304875.app305728;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService
{
	/**
	 * Empty overrides: this service does not change notification text or progress through these
	 * hooks.
	 */
	@Override
	protected final void setNotificationText(String artist)
	{
	}
	
	@Override
	protected final void setNotificationProgress(String message, long position)
	{
	}

	@Override
    final int getAudioUsage()
	{
		return AudioAttributes.USAGE_MEDIA;
	}
	
	@Override
    final int getAudioContentType()
	{
		return AudioAttributes.CONTENT_TYPE_MUSIC;
	}
	
	@Override
	public final String getPlayAction()
	{
		return "com.mivorio.dev304875.app305728.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction()
	{
		return "com.mivorio.dev304875.app305728.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction()
	{
		return "com.mivorio.dev304875.app305728.soundboard.action.STOP";
	}

	@Override
	public final String getSkipAction()
	{
		return "com.mivorio.dev304875.app305728.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction()
	{
		return "com.mivorio.dev304875.app305728.soundboard.action.REWIND";
	}

	// Restart a sound that is already playing from the beginning
	@Override
	final void playFromIntent(Intent intent)
	{
		// Rewinds only when playing and the player supports SEEK_TO; the base class then handles
		// the intent either way.
		if (playbackState == PlaybackState.Playing && player != null)
		{
			if (player.supports(PlayerCommand.SEEK_TO))
				player.seekTo(0);
		}
		super.playFromIntent(intent);
	}
	
	@Override
	protected final void onPlayerCleanup()
	{
	}
	
	@Override
	protected final void onPlayerPrepare()
	{
	}
	
	@Override
	protected final void onPlayerRelease()
	{
	}

	@Override
	protected final void onPlayerReset()
	{
	}
	
	@Override
	final void requestAudioFocus()
	{
		// Asks for focus only when not already focused; focusState changes only when the helper
		// grants focus on the music stream.
		if (focusState != FocusState.Focused)
		{
	        if (focusHelper != null)
	        {
	        	if (focusHelper.requestFocus(AudioManager.STREAM_MUSIC))
	        		focusState = FocusState.Focused;
	        }
		}
	}

    @Override
    public IBinder onBind(Intent intent)
    {
        return new ServiceBinder(this);
    }
	
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
    	
		// Marks the state Playing and posts the now-playing notification before the player is
		// started.
		setPlaybackState(PlaybackState.Playing);

		String path = getNowPlayingText();
		String message = path + " (" + getString(R.string.audio_notification_playing) + ")";
		updateNotification(message);
		startPlayer();
    }
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent is ignored, and the service still returns START_NOT_STICKY.
		if (intent != null)
		{
			final String action = intent.getAction();
			// These strings must match the getters above; an unknown action does nothing, and the
			// URL action has no getter of its own.
			if ("com.mivorio.dev304875.app305728.soundboard.action.PLAY".equals(action))
				playFromIntent(intent);
			else if ("com.mivorio.dev304875.app305728.soundboard.action.PAUSE".equals(action))
				pausePlayback(true);
			else if ("com.mivorio.dev304875.app305728.soundboard.action.SKIP".equals(action))
				skip();
			else if ("com.mivorio.dev304875.app305728.soundboard.action.STOP".equals(action))
				stopPlayback();
			else if ("com.mivorio.dev304875.app305728.soundboard.action.REWIND".equals(action))
				rewind();
			else if ("com.mivorio.dev304875.app305728.soundboard.action.URL".equals(action))
				handleUrlIntent(intent);
		}

		// Don't want the service recreated
		return START_NOT_STICKY;
	}
}
