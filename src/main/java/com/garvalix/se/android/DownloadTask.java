package com.garvalix.se.android;

import com.telly.groundy.GroundyTask;
import com.telly.groundy.TaskResult;

/**
 * A background task run by the Groundy library whose input is read through the parameter key
 * below.
 */
public class DownloadTask extends GroundyTask {
	/**
	 * The url to download a file from.
	 */
	public static final String PARAM_URL = "com.groundy.sample.param.url";


	/**
	 * Currently returns null instead of a TaskResult.
	 */
	@Override
	protected TaskResult doInBackground() {
		return null;
	}
}
