package com.welberel.wellfit_ya.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.welberel.wellfit_ya.GetInfoApplication;

/**
 * Controls the active media player with media key events and follows whether music is playing.
 * State changes are announced with the music state play / pause broadcasts.
 */
public class MusicControl {
	private static final String TAG = "Welberel/MusicControl";

	private static final String ACTION_MUSIC_STATE_PLAY = "com.welberel.util.action.music.state.play";
	private static final String ACTION_MUSIC_STATE_PAUSE = "com.welberel.util.action.music.state.pause";

	/** How often the player state is polled while tracking, in ms. */
	private static final long POLL_INTERVAL_MS = 1000;

	/** True while music plays (or was last asked to play). */
	public static volatile boolean playState = false;

	/** Non-null while tracking. */
	private static Handler pollHandler;

	/** The player state seen at the last poll. */
	private static boolean lastMusicActive;

	private static final Runnable POLL_RUNNABLE = new Runnable() {
		@Override
		public void run() {
			Context context = GetInfoApplication.getAppContext();
			boolean active = isMusicActive(context);
			// Only a change of the player itself overrides a state set by Music_setPlay/Pause.
			if (active != lastMusicActive) {
				lastMusicActive = active;
				if (active != playState) {
					playState = active;
					broadcastState(context);
				}
			}
			if (pollHandler != null) {
				pollHandler.postDelayed(this, POLL_INTERVAL_MS);
			}
		}
	};

	/**
	 * Starts following the player: playState is updated once now and then every second until
	 * stopGetPlayerState().
	 */
	public static void getPlayerState() {
		stopGetPlayerState();
		Context context = GetInfoApplication.getAppContext();
		lastMusicActive = isMusicActive(context);
		if (lastMusicActive != playState) {
			playState = lastMusicActive;
			broadcastState(context);
		}
		pollHandler = new Handler(Looper.getMainLooper());
		pollHandler.postDelayed(POLL_RUNNABLE, POLL_INTERVAL_MS);
		DebugUtil.d(TAG, "getPlayerState playState=" + playState);
	}

	public static void stopGetPlayerState() {
		if (pollHandler != null) {
			pollHandler.removeCallbacks(POLL_RUNNABLE);
			pollHandler = null;
		}
	}

	public static void playMusic(Context context) {
		sendMediaKey(context, KeyEvent.KEYCODE_MEDIA_PLAY);
	}

	public static void pauseMusic(Context context) {
		sendMediaKey(context, KeyEvent.KEYCODE_MEDIA_PAUSE);
	}

	public static void Music_setPlay(Context context) {
		playState = true;
		broadcastState(context);
	}

	public static void Music_setPause(Context context) {
		playState = false;
		broadcastState(context);
	}

	private static boolean isMusicActive(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isMusicActive();
	}

	private static void sendMediaKey(Context context, int keyCode) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		long now = SystemClock.uptimeMillis();
		audioManager.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
		audioManager.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
		DebugUtil.d(TAG, "media key " + keyCode);
	}

	private static void broadcastState(Context context) {
		context.sendBroadcast(new Intent(playState ? ACTION_MUSIC_STATE_PLAY : ACTION_MUSIC_STATE_PAUSE));
	}
}
