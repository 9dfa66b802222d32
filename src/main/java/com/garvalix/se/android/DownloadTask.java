/*
 * Downloads the URL given as a task argument into the app's private files directory as a
 * background task, returning succeeded only after an HTTP 200 reply is fully copied.
 */
package com.garvalix.se.android;

import com.telly.groundy.GroundyTask;
import com.telly.groundy.TaskResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends GroundyTask {
	/**
	 * The url to download a file from.
	 */
	public static final String PARAM_URL = "com.groundy.sample.param.url";


	/**
	 * Saves the file at PARAM_URL in the app's files folder under the URL's file name.
	 */
	@Override
	protected TaskResult doInBackground() {
		try {
			URL url = new URL(getStringArg(PARAM_URL));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return failed();
			}
			// Uses the last path segment, ignoring any query, so "/a/b/pic.png?x=1" saves as
			// "pic.png"; an existing file of that name is overwritten.
			File file = new File(getContext().getFilesDir(), new File(url.getPath()).getName());
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				// Writes only count bytes, since the last read may fill part of the buffer.
				for (int count; (count = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, count);
				}
			}
			return succeeded();
		} catch (IOException e) {
			// Also catches MalformedURLException, a subclass of IOException.
			return failed();
		}
	}
}
