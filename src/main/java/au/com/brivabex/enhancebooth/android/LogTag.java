/*
 * Holds the single log tag that the app's Log calls share.
 */
package au.com.brivabex.enhancebooth.android;

public class LogTag {
	public static final String TAG = "enhancebooth";
}
