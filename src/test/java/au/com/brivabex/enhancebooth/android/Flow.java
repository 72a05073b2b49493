package au.com.brivabex.enhancebooth.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Walks the app as a user does, from the launcher activity through the real `_` classes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Flow {

	protected Application app;

	@Before
	public void setUpFlow() {
		app = RuntimeEnvironment.getApplication();
		// The background tasks run as soon as they are started; their results still wait for the
		// main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A phone with its storage mounted, and somewhere to share an image to
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		addActivity("com.example.notes", new IntentFilter(Intent.ACTION_SEND), "image/*");
	}

	/** Registers an installed app's activity that answers the filter. */
	protected ComponentName addActivity(String packageName, IntentFilter filter, String dataType) {
		ComponentName component = new ComponentName(packageName, packageName + ".Main");
		ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
		packageManager.addActivityIfNotPresent(component);
		try {
			if (dataType != null) {
				filter.addDataType(dataType);
			}
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new IllegalArgumentException(e);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packageManager.addIntentFilterForActivity(component, filter);
		return component;
	}

	protected static IntentFilter viewFilter(String scheme) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme(scheme);
		return filter;
	}

	/** Starts the launcher activity from the app's launch intent, as Android does. */
	protected ChoosePictureActivity_ launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(ChoosePictureActivity_.class, intent);
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the screen that the given one started last. */
	protected <T extends Activity> T follow(Activity from, Class<T> type) {
		return start(type, shadowOf(from).getNextStartedActivity());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static ShadowAlertDialog latestAlert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** A picture of the given size, written as PNG or JPEG. */
	protected static File writeImage(File file, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff336699);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	protected static Bitmap readImage(File file) throws Exception {
		try (FileInputStream in = new FileInputStream(file)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** Picks the image from the album on the start screen and opens the place-shape screen. */
	protected PlaceShapeActivity_ pickFromAlbum(File image) {
		ChoosePictureActivity_ start = launch();
		click(start, R.id.btnAlbum);
		ShadowActivity shadow = shadowOf(start);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(image)));
		idle();
		return follow(start, PlaceShapeActivity_.class);
	}

	/** Places one round shape on a picked 600 x 400 picture and opens the resize screen. */
	protected ResizeActivity_ resizeScreen() throws Exception {
		PlaceShapeActivity_ place = pickFromAlbum(writeImage(new File(app.getCacheDir(), "pick.jpg"), 600, 400));
		click(place, R.id.btnRound);
		click(place, R.id.btnNext);
		return follow(place, ResizeActivity_.class);
	}

	/** Enhances a picture and opens the complete screen. */
	protected ImageCompleteActivity_ completeScreen() throws Exception {
		ResizeActivity_ resize = resizeScreen();
		click(resize, R.id.btnNext);
		return follow(resize, ImageCompleteActivity_.class);
	}
}
