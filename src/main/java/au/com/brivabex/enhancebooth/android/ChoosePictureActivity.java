/*
 * Start screen where the user picks an image through a chooser for image content, or moves on to
 * CameraActivity. A picked uri is handed to CreateOriginalImageTask behind a loading dialog, and
 * onPause cancels that task. On create it reports a crash inside GL code, using the marker that
 * saveResults in AbstractGPUImageFilterActivity sets around offscreen rendering. It also promotes
 * companion apps, launching them if installed and otherwise opening their store page, and it warns
 * on each resume when external storage is not mounted.
 */
package au.com.brivabex.enhancebooth.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.brivabex.enhancebooth.android.async.CreateOriginalImageTask;

import com.bugsense.trace.BugSenseHandler;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.OnActivityResult;
import com.googlecode.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_choose_picture")
public class ChoosePictureActivity extends Activity {

	private static final int GALLERY_IMAGE_REQUEST = 1;
	private CreateOriginalImageTask rotateAndStartNextTask;
	
	@ViewById(resName = "choose_picture_other_app")
	protected ImageView otherApp;
	
	@ViewById(resName = "choose_picture_other_app_name")
	protected TextView otherAppName;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		// If the app crashed inside GL code last time, report the error and clear the marker.
		MyPreferences pref = new MyPreferences(this);
		// saveResults marks entering GL code before rendering and exiting after it, so a set
		// marker here means the process died in between. Calling markExitingGLCode clears it the
		// same way a normal render would.
		if (pref.isGLError()) {
			BugSenseHandler.sendEvent("GL Crash on device " + Build.DEVICE);
			pref.markExitingGLCode();
			Log.i("enhancebooth", "App has restarted after an openGL crash on device " + Build.DEVICE);
		}
	}
	
	@AfterViews
	protected void setupUi() {
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);	
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		
		// Shows the other app's icon and name. For a type that is neither ENHANCE nor LEAN, the
		// layout defaults stay.
		if (Utility.getEnhanceType(this) == Utility.EnhanceType.ENHANCE) {
			otherApp.setImageResource(R.drawable.ic_leanbooth_launcher_large);
			otherAppName.setText("LeanBooth");
		} else if (Utility.getEnhanceType(this) == Utility.EnhanceType.LEAN) {
			otherApp.setImageResource(R.drawable.ic_enhancebooth_launcher_large);
			otherAppName.setText("EnhanceBooth");
		}
	}
	
	@Click(resName = "choose_picture_other_app")
    protected void otherAppClicked() {
		String packageName;
		// Every type other than ENHANCE, LEAN included, falls to the second package, so the label
		// shown in setupUi and the target can differ for a third type.
		if (Utility.getEnhanceType(this) == Utility.EnhanceType.ENHANCE) {
			packageName = getResources().getString(R.string.leanbooth_paid_package);
		} else {
			packageName= getResources().getString(R.string.enhancebooth_paid_package);
		}
		if (isAppInstalled(packageName)) {
			Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
			startActivity(LaunchIntent); 
		} else {
			Utility.startPlayStore(this, packageName);
		}
	}
	
	@Click(resName = "choose_picture_lucky_8")
	protected void lucky8AppClicked() {
		String packageName = getResources().getString(R.string.lucky8_package);
		if (isAppInstalled(packageName)) {
			Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
			startActivity(LaunchIntent); 
		} else {
			Utility.startPlayStore(this, packageName);
		}
	}
	
	private boolean isAppInstalled(String packageName) {
	    PackageManager pm = getPackageManager();
	    boolean app_installed = false;
	    try {
	        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
	        // that exception serves as the "not installed" answer.
	        pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed ;
	}

	@Click(resName = "btnHowTo")
	protected void howToClicked() {
		try {
			// Only ActivityNotFoundException is caught here, and it reuses the web browser error
			// strings.
			startActivity(HowtoActivity.start(this));
		} catch (ActivityNotFoundException ex) {
			Utility.createErrorDialog(this, R.string.no_web_browser_error_title, R.string.no_web_browser_error_message_timer);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Informs the user if no SD Card is present
		
		if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			Utility.createErrorDialog(this, "SD card error", (R.string.app_start_sd_error));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Same teardown as in CameraActivity: the task is not interrupted, its dialog is closed,
		// and the field is reset.
		if (rotateAndStartNextTask != null) {
			rotateAndStartNextTask.cancel(false);
			rotateAndStartNextTask.closeDialog();
			rotateAndStartNextTask = null;
		}
	}

	@Click(resName = "btnAlbum")
	protected void albumClicked() {

		Intent albumIntent = new Intent();
		albumIntent.setType("image/*");
		albumIntent.setAction(Intent.ACTION_GET_CONTENT);
		try {
			this.startActivityForResult(Intent.createChooser(albumIntent, "Select Image"), GALLERY_IMAGE_REQUEST);
		} catch (Exception ex) {
			Utility.createErrorDialog(this, R.string.starting_gallery_error_title,
					R.string.starting_gallery_error_message);
			Log.e("enhancebooth","Error selecting image from album",ex);
		}
	}

	@Click(resName = "btnCamera")
	protected void cameraClicked() {
		startActivity(CameraActivity.start(this));
	}

	@OnActivityResult(GALLERY_IMAGE_REQUEST)
	protected void onGalleryImageSelected(Intent data) {
		// No result code is taken here, so a cancelled pick is recognised only by missing data, in
		// which case nothing happens.
		if (data != null && data.getData() != null) {
			Uri imageUri = data.getData();
			Dialog dialog = Utility.createLoadingDialog(this, R.string.loading_image);
			rotateAndStartNextTask = new CreateOriginalImageTask(imageUri, dialog, this);
			rotateAndStartNextTask.execute();
		}
	}


	public static Intent start(Context context) {
		Intent newIntent = new Intent(context, ChoosePictureActivity_.class);
		// CLEAR_TOP removes any activities above an existing instance of this screen in the task,
		// so returning here does not stack another copy.
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return newIntent;
	}
}
