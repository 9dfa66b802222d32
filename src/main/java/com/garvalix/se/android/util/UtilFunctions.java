package com.garvalix.se.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.Snackbar;

import com.garvalix.se.android.Data;
import com.garvalix.se.android.MainActivity;
import com.garvalix.se.android.R;

import java.util.ArrayList;

public class UtilFunctions {

	/**
	 * The stream URL of each surah in Data order: a Data.Links entry with a scheme as it stands, a
	 * bare stem after the base_url string, and ".mp3" appended to each.
	 */
	public static ArrayList<String> listOfSurah(Context context) {
		String baseUrl = context.getString(R.string.base_url);
		ArrayList<String> urls = new ArrayList<String>();
		for (String link : Data.Links) {
			// A link with a scheme is kept whole. A bare stem such as 01AL-FATIHAH gets base_url
			// in front.
			urls.add((Uri.parse(link).getScheme() != null ? link : baseUrl + link) + ".mp3");
		}
		return urls;
	}

	/** The duration of Data.data[index], mm:ss or hh:mm:ss after its last comma, in seconds. */
	public static int GetDurationInSeconds(int index) {
		String entry = Data.data[index];
		int seconds = 0;
		for (String field : entry.substring(entry.lastIndexOf(',') + 1).trim().split(":")) {
			// Each field multiplies the total by 60: 03:17:09 gives (3*60+17)*60+9 = 11829, and
			// 01:12 gives 72. A field that is not a number throws.
			seconds = seconds * 60 + Integer.parseInt(field);
		}
		return seconds;
	}

	public static boolean isNetworkAvailable() {
		// This reads MainActivity.con, so MainActivity must have set it first.
		ConnectivityManager manager = (ConnectivityManager) MainActivity.con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	public static void ShowSnackBar(String message) {
		Snackbar.make(MainActivity.coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
	}

	public static boolean isServiceRunning(String className, Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// MAX_VALUE asks for every running service, so the list is never cut short before the
		// match.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
