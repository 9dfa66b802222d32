/*
 * Plays surahs as a started service. onStartCommand installs the two shared handlers in
 * PlayerConstants and then plays once. playSong reuses one static MediaPlayer and prepares it
 * asynchronously, and the player's onPrepared callback starts playback and refreshes
 * MainActivity's static views. Controls sends to those handlers only after checking that the
 * service runs, so they exist by the time it sends.
 */
package com.garvalix.se.android.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import com.garvalix.se.android.Data;
import com.garvalix.se.android.MainActivity;
import com.garvalix.se.android.R;
import com.garvalix.se.android.SurahAdapter;
import com.garvalix.se.android.util.PlayerConstants;
import com.garvalix.se.android.util.UtilFunctions;

import java.io.IOException;

/**
 * Streams the surah at PlayerConstants.SONG_NUMBER and keeps MainActivity's player views in step:
 * SONG_CHANGE_HANDLER plays SONG_NUMBER again, PLAY_PAUSE_HANDLER resumes or pauses.
 */
public class SongService extends Service implements MediaPlayer.OnPreparedListener {
	/**
	 * Static, so the one player outlives any service instance. playSong creates it on first use,
	 * and the tests set it back to null to start fresh.
	 */
	public static MediaPlayer mp;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; other code reaches the service through the PlayerConstants
		// handlers instead.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handler() binds to the looper of the thread running onStartCommand, which for a service
		// is the main thread. Each message therefore runs there and may touch MainActivity's
		// views.
		PlayerConstants.SONG_CHANGE_HANDLER = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				playSong();
			}
		};
		PlayerConstants.PLAY_PAUSE_HANDLER = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any obj other than the string "play", null included, takes the pause branch.
				boolean play = "play".equals(msg.obj);
				if (play) {
					mp.start();
					MainActivity.ipv.start();
				} else {
					mp.pause();
					MainActivity.ipv.stop();
				}
				// The button shows the opposite action: the pause image while playing, the play
				// image while paused.
				MainActivity.controlButton.setBackgroundResource(play ? R.drawable.pause : R.drawable.play);
				PlayerConstants.SONG_PAUSED = !play;
			}
		};
		playSong();
		// START_STICKY asks the system to recreate the service if it is killed. onStartCommand
		// then runs again and plays whatever SONG_NUMBER holds.
		return START_STICKY;
	}

	/** Streams SONG_NUMBER's URL, showing the progress wheel until onPrepared. */
	private void playSong() {
		MainActivity.pb.setVisibility(View.VISIBLE);
		if (mp == null) {
			mp = new MediaPlayer();
			mp.setOnPreparedListener(this);
		} else {
			// reset puts a used player back into the idle state, where setDataSource is allowed
			// again; calling setDataSource on a prepared or playing player would throw
			// IllegalStateException.
			mp.reset();
		}
		try {
			mp.setDataSource(PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER));
			mp.prepareAsync();
		} catch (IOException e) {
			MainActivity.pb.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		int number = PlayerConstants.SONG_NUMBER;
		MainActivity.pb.setVisibility(View.INVISIBLE);
		player.start();
		MainActivity.singername.setText(SurahAdapter.name(Data.data[number]));
		// The ring counts seconds up to the duration listed in Data, not the stream's own length:
		// an entry ending in 00:33 gives a max of 33.
		MainActivity.ipv.setMax(UtilFunctions.GetDurationInSeconds(number));
		MainActivity.ipv.setProgress(0);
		MainActivity.ipv.start();
		MainActivity.controlButton.setBackgroundResource(R.drawable.pause);
		PlayerConstants.SONG_PAUSED = false;
	}
}
