/*
 * Takes a photo with the system camera app, which writes it to the fixed file camera-image.jpg in
 * the external cache dir. After a successful capture it runs CreateOriginalImageTask on that file
 * behind a loading dialog. It also offers a store search for a camera timer app and a back button.
 * The task is kept in a field so onPause can cancel it and close its dialog.
 */
package au.com.brivabex.enhancebooth.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;

import au.com.brivabex.enhancebooth.android.async.CreateOriginalImageTask;

import com.bugsense.trace.BugSenseHandler;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.OnActivityResult;

import java.io.File;

@EActivity(resName = "activity_camera")
public class CameraActivity extends Activity {

	/**
	 * Non-null only while a task started by onCameraResult may still be running; onPause clears
	 * it.
	 */
	private CreateOriginalImageTask rotateAndStartNextTask;
	/**
	 * Links startActivityForResult in openCamera to the onCameraResult handler.
	 */
	private static final int CAMERA_REQUEST = 5888; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");

		// Translucent system bars let the layout draw behind the status and navigation bars.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (rotateAndStartNextTask != null) {
			// cancel(false) does not interrupt a running background step. The dialog is closed
			// here and the reference dropped, so a later result starts a fresh task.
			rotateAndStartNextTask.cancel(false);
			rotateAndStartNextTask.closeDialog();
			rotateAndStartNextTask = null;
		}
	}

	@OnActivityResult(CAMERA_REQUEST)
	protected void onCameraResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The returned intent is ignored and the photo is read from the same path passed as
			// EXTRA_OUTPUT in openCamera, so the two file names must stay equal.
			Uri imageUri = Uri.fromFile(new File(getExternalCacheDir(), "camera-image.jpg"));
			Dialog dialog = Utility.createLoadingDialog(this, R.string.loading_image);
			rotateAndStartNextTask = new CreateOriginalImageTask(imageUri, dialog, this);
			rotateAndStartNextTask.execute();
		} 
	}

	@Click(resName = "btnOpenCamera")
	protected void openCamera() {
		try {
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getExternalCacheDir(), "camera-image.jpg")));
			// Any exception while launching, such as no app handling ACTION_IMAGE_CAPTURE, shows
			// the gallery error strings.
			startActivityForResult(cameraIntent, CAMERA_REQUEST); 
		} catch (Exception ex) {
			Utility.createErrorDialog(this, R.string.starting_gallery_error_title,
					R.string.starting_gallery_error_message);
			Log.e("enhancebooth","Error opening camera",ex);
		}
	}

	@Click(resName = "btnDownloadFreeCameraTimer")
	protected void downloadCameraTimer() {

		String searchString = "Free Camera Timer";
		try {
			// Tries the market: scheme first. If no app handles it, the code falls back to the web
			// URL from resources with "&c=apps" appended, and shows an error dialog only if that
			// also fails.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + searchString)));
		} catch (ActivityNotFoundException e) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse(getResources().getString(R.string.free_camera_download_text) + "&c=apps")));
			} catch (ActivityNotFoundException ex) {
				Utility.createErrorDialog(this, R.string.no_web_browser_error_title, R.string.no_web_browser_error_message_timer);
			}
		}
	}

	@Click(resName = "btnBack")
	protected void backClicked() {
		finish();
	}

	public static Intent start(Context context) {
		// Targets the CameraActivity_ subclass, which carries the annotation wiring.
		return new Intent(context, CameraActivity_.class);
	}


}
