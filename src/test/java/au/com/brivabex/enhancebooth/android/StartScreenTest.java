/*
 * Robolectric tests of the start screen that ChoosePictureActivity_ shows. They check its
 * promotion icon and label, that a GL crash flag set before launch is logged once and then
 * cleared, and that unmounted storage raises an alert. They also check that the how-to screen
 * opens and closes. The promotion tests check where each promotion click leads as matching
 * activities are added one by one.
 */
package au.com.brivabex.enhancebooth.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

public class StartScreenTest extends Flow {

	/**
	 * ShadowLog keeps every log line for the whole test, so this count adds up across all the
	 * launches in one test.
	 */
	private static long glCrashReports() {
		return ShadowLog.getLogsForTag("enhancebooth").stream()
				.filter(log -> log.msg.contains("after an openGL crash")).count();
	}

	@Test
	public void showsPromoReportsGlCrashOnceAndMissingStorage() {
		// Sets the flag before the first launch, so the screen starts as if the previous run
		// stopped inside GL code.
		new MyPreferences(app).markEnteringGLCode();
		ChoosePictureActivity_ start = launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The lean build promotes the enhance app: its icon is the blue disc
		ImageView otherApp = start.findViewById(R.id.choose_picture_other_app);
		assertEquals(0xff1565c0, ((BitmapDrawable) otherApp.getDrawable()).getBitmap().getPixel(48, 48));
		assertEquals("EnhanceBooth", ((TextView) start.findViewById(R.id.choose_picture_other_app_name)).getText().toString());

		// The first launch logs the crash once and clears the flag, so the second launch finds
		// nothing to report and the count stays 1.
		assertEquals(1, glCrashReports());
		assertFalse(new MyPreferences(app).isGLError());
		launch();
		assertEquals(1, glCrashReports());

		// Storage is checked on every launch, so only this third launch sees it unmounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		launch();
		assertEquals("SD card error", latestAlert().getTitle());
		assertEquals(app.getString(R.string.app_start_sd_error), latestAlert().getMessage());
	}

	@Test
	public void howToOpensAndGoesBack() {
		ChoosePictureActivity_ start = launch();
		click(start, R.id.btnHowTo);
		HowtoActivity_ howTo = follow(start, HowtoActivity_.class);
		click(howTo, R.id.btnBack);
		assertTrue(howTo.isFinishing());
	}

	@Test
	public void promosLaunchTheInstalledAppElseItsStorePage() {
		// With activity checking on, starting an intent that no activity resolves throws, so this
		// first click, with nothing registered, ends in the alert.
		shadowOf(app).checkActivities(true);
		ChoosePictureActivity_ start = launch();
		click(start, R.id.choose_picture_other_app);
		assertEquals(app.getString(R.string.no_web_browser_error_message_paid), latestAlert().getMessage());

		// Once an https handler exists, the paid app's promotion opens its store page over https.
		addActivity("com.example.browser", viewFilter("https"), null);
		click(start, R.id.choose_picture_other_app);
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getString(R.string.enhancebooth_paid_package),
				shadowOf(start).getNextStartedActivity().getDataString());

		addActivity("com.example.store", viewFilter("market"), null);
		String lucky8 = app.getString(R.string.lucky8_package);
		click(start, R.id.choose_picture_lucky_8);
		assertEquals("market://details?id=" + lucky8, shadowOf(start).getNextStartedActivity().getDataString());

		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Once the lucky8 package has a launcher activity, the click starts that component instead
		// of a store link.
		ComponentName installed = addActivity(lucky8, launcher, null);
		click(start, R.id.choose_picture_lucky_8);
		assertEquals(installed, shadowOf(start).getNextStartedActivity().getComponent());
	}
}
