package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the BugSense crash-reporting service, which is not rebuilt here. Each call writes
 * what it was given to the Android log and returns; nothing is sent anywhere.
 */
public class BugSenseHandler {

	private static final String TAG = "BugSenseHandler";

	public static void initAndStartSession(Context context, String apiKey) {
		Log.i(TAG, "Session started for " + context.getPackageName());
	}

	public static void sendEvent(String event) {
		Log.i(TAG, "Event: " + event);
	}

	public static void sendException(Exception exception) {
		Log.e(TAG, "Exception", exception);
	}
}
