/*
 * Loads the original image in the background while a dialog is showing, then on the UI thread
 * either opens PlaceShapeActivity with the resulting Uri or shows an error dialog. onPostExecute
 * dismisses the dialog on both outcomes, and closeDialog lets the caller dismiss it otherwise.
 * Failures while dismissing or starting the next screen are logged and reported through
 * BugSenseHandler rather than thrown.
 */
package au.com.brivabex.enhancebooth.android.async;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import au.com.brivabex.enhancebooth.android.PlaceShapeActivity;
import au.com.brivabex.enhancebooth.android.R;
import au.com.brivabex.enhancebooth.android.Utility;

import com.bugsense.trace.BugSenseHandler;

/**
 * Creates the original image in the background and then opens the shape
 * placement screen
 */
public class CreateOriginalImageTask extends AsyncTask<Void, Void, Uri> {

	private Activity activity;
	private final Uri imageUri;
	private Dialog dialog;

	public CreateOriginalImageTask(Uri newImageUri, Dialog newDialog,
			Activity newContext) {
		imageUri = newImageUri;
		activity = newContext;
		dialog = newDialog;
	}

	/**
	 * Closes the dialog if it is showing
	 */
	public void closeDialog() {
		// Checking isShowing first makes a call on an already dismissed dialog do nothing.
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			Log.e("enhancebooth", "Error creating original image", e);
			BugSenseHandler
					.sendEvent("Error occured on close dialog CreateOriginalImageTask");
		}
	}

	/**
	 * Creates the original image unless the task was cancelled
	 */
	@Override
	protected Uri doInBackground(Void... params) {
		// Cancellation is only checked before the work starts; once createOriginalImage runs it
		// finishes. A cancelled task gets onCancelled from AsyncTask instead of onPostExecute, so
		// the dialog stays open unless closeDialog is called.
		if (isCancelled()) {
			return null;
		} else {
			return Utility.createOriginalImage(activity, imageUri,
					activity.getWindowManager());
		}
	}

	@Override
	protected void onPostExecute(Uri result) {
		try {
			if (result != null) {
				activity.startActivity(PlaceShapeActivity.start(activity,
						result, false));
			} else {
				Utility.createErrorDialog(activity, "Error loading image",
						R.string.saving_original_error);
			}

			dialog.dismiss();
		} catch (Exception e) {
			Log.e("enhancebooth", "Error creating original image", e);
			BugSenseHandler
					.sendEvent("Error occured on post execute of CreateOriginalImageTask");
		}
	}
}
