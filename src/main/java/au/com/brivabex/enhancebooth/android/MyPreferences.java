package au.com.brivabex.enhancebooth.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the app's private preferences file. Every setter uses commit(), which writes before
 * returning.
 */
public class MyPreferences {
	private static final String APP_SHARED_PREFS = "au.com.brivabex.enhancebooth.android";
	private static final String SEEN_PLACESHAPE = "seenPlaceShape";
	private static final String GL_CODE = "enteringGLCode";
	private static final String SHARE_CHOICE = "shareChoice";
	private SharedPreferences sharedPrefs;

	
	
	public MyPreferences(Context context) {
		sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,Context.MODE_PRIVATE);
	}

	/** Has the user previously seen the place shape screen **/
	public boolean seenPlaceShape() {
		return sharedPrefs.getBoolean(SEEN_PLACESHAPE, false);
	}
	
	public void setPlaceShapeSeen() {
		SharedPreferences.Editor mPrefsEditor = sharedPrefs.edit();
		mPrefsEditor.putBoolean(SEEN_PLACESHAPE, true);
		mPrefsEditor.commit();
	}
	
	/** Mark that we are entering the GL code.  If this is still set later, it indicates an error **/
	public void markEnteringGLCode() {
		SharedPreferences.Editor mPrefsEditor = sharedPrefs.edit();
		mPrefsEditor.putBoolean(GL_CODE, true);
		// Written synchronously, so the flag is already stored if the GL code then kills the
		// process. isGLError sees it on the next run.
		mPrefsEditor.commit();
	}
	
	/** Mark that we have exited the GL code **/
	public void markExitingGLCode() {
		SharedPreferences.Editor mPrefsEditor = sharedPrefs.edit();
		// Removing the key makes isGLError fall back to false.
		mPrefsEditor.remove(GL_CODE);
		mPrefsEditor.commit();
	}
	
	/** Was the GL code entered but never exited **/
	public boolean isGLError() {
		return sharedPrefs.getBoolean(GL_CODE, false);
	}
		
	/** Set which app they used to share their image to **/
	public void setShareChoice(String packageName) {
		SharedPreferences.Editor mPrefsEditor = sharedPrefs.edit();
		mPrefsEditor.putString(SHARE_CHOICE, packageName);
		mPrefsEditor.commit();
	}
	
	/** Is Share choice set? **/
	public boolean hasShareChoice() {
		return sharedPrefs.contains(SHARE_CHOICE);
	}
	
	/** Get which app they last shared with **/
	public String getShareChoice() {
		// Returns "" when unset. The share setup calls hasShareChoice before this.
		return sharedPrefs.getString(SHARE_CHOICE, "");
	}
}
