package com.garvalix.se.android.controls;

import android.content.Context;
import android.content.Intent;

import com.garvalix.se.android.Data;
import com.garvalix.se.android.service.SongService;
import com.garvalix.se.android.util.PlayerConstants;
import com.garvalix.se.android.util.UtilFunctions;

/**
 * The player's buttons. Play and pause reach a running SongService only; next and previous start
 * it when it does not run.
 */
public class Controls {

	public static void playControl(Context context) {
		sendPlayPause(context, "play");
	}

	public static void pauseControl(Context context) {
		sendPlayPause(context, "pause");
	}

	public static void nextControl(Context context) {
		changeSong(context, 1);
	}

	public static void previousControl(Context context) {
		changeSong(context, -1);
	}

	private static void sendPlayPause(Context context, String command) {
		// The handler is only set once the service runs, so without it the command is dropped.
		if (UtilFunctions.isServiceRunning(SongService.class.getName(), context)) {
			PlayerConstants.PLAY_PAUSE_HANDLER.sendMessage(PlayerConstants.PLAY_PAUSE_HANDLER.obtainMessage(0, command));
		}
	}

	/** Moves SONG_NUMBER by step, wrapping over the surahs, and plays it. */
	private static void changeSong(Context context, int step) {
		// Adding the length before % keeps a step back from 0 out of the negatives: with 115
		// entries, 0 - 1 gives 114.
		PlayerConstants.SONG_NUMBER = (PlayerConstants.SONG_NUMBER + step + Data.data.length) % Data.data.length;
		if (UtilFunctions.isServiceRunning(SongService.class.getName(), context)) {
			PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
		} else {
			// onStartCommand plays SONG_NUMBER itself, so no message is needed here.
			context.startService(new Intent(context, SongService.class));
		}
	}
}
