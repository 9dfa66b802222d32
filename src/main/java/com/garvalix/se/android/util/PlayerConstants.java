package com.garvalix.se.android.util;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Playback state shared by MainActivity, Controls and SongService. The two handlers are set by
 * SongService once it runs.
 */
public class PlayerConstants {
	/** Index into Data of the surah being played. */
	public static int SONG_NUMBER = 0;
	/** True until something plays, and while playback is paused. */
	public static boolean SONG_PAUSED = true;
	/** Stream URLs in Data order, filled by UtilFunctions.listOfSurah. */
	public static ArrayList<String> SONGS_LIST = new ArrayList<String>();
	/** Plays SONG_NUMBER. */
	public static Handler SONG_CHANGE_HANDLER;
	/** Resumes on a "play" message and pauses on a "pause" message. */
	public static Handler PLAY_PAUSE_HANDLER;
}
