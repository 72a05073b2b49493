/*
 * Saves an edited bitmap in the background, recycles it, and then on the UI thread starts whatever
 * screen a subclass builds from the saved Uri, or shows an error dialog when no Uri came back.
 * Subclasses only supply startNextActivity, while the save, the dialog handling and the error
 * reporting are shared. The dialog is dismissed in onPostExecute on both outcomes, and closeDialog
 * covers cases where onPostExecute does not run.
 */
package au.com.brivabex.enhancebooth.android.async;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import au.com.brivabex.enhancebooth.android.R;
import au.com.brivabex.enhancebooth.android.Utility;

import com.bugsense.trace.BugSenseHandler;

/**
 * Base class for the SaveUpdatedImageTask
 */
public abstract class SaveUpdatedImageTask extends
		AsyncTask<Void, Void, Uri> {

	private Activity activity;
	private Bitmap toSave;
	private Uri existingUri;
	private Dialog dialog;
	private boolean addWatermark;

	public SaveUpdatedImageTask(Activity newActivity, Bitmap newToSave,
			Uri newExistingUri, Dialog newDialog, boolean newAddWatermark) {
		activity = newActivity;
		toSave = newToSave;
		existingUri = newExistingUri;
		dialog = newDialog;
		addWatermark = newAddWatermark;
	}

	/**
	 * Closes the dialog if it is showing
	 */
	public void closeDialog() {
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			Log.e("enhancebooth", "Error creating original image", e);
			BugSenseHandler
					.sendEvent("Error occured on close dialog SaveUpdatedImageTask");
		}
	}

	/**
	 * Saves the enhanced image and recycles the bitmap
	 */
	@Override
	protected Uri doInBackground(Void... params) {
		if (isCancelled()) {
			return null;
		} else {
			Uri ret = Utility.saveEnhancedImage(toSave, activity, existingUri, addWatermark);
			// The bitmap is recycled once the save returns, even when it returned null, so the
			// caller must not draw or reuse it after the task runs; if the task was cancelled
			// before starting, it is left untouched.
			toSave.recycle();
			return ret;
		}
	}

	@Override
	protected void onPostExecute(Uri result) {
		try {
			if (result != null) {
				activity.startActivity(startNextActivity(activity, result,
						existingUri));
			} else {
				Utility.createErrorDialog(activity, "Error caching enhanced image",
						R.string.saving_cache_error);
			}

			dialog.dismiss();
		} catch (Exception e) {
			Log.e("enhancebooth", "Error creating original image", e);
			BugSenseHandler
					.sendEvent("Error occured on post execute of CreateOriginalImageTask");
		}
	}

	/**
	 * Builds the Intent for the next screen; toLoad is the Uri just saved and existing is the Uri
	 * given to the constructor.
	 */
	public abstract Intent startNextActivity(Activity activity, Uri toLoad,
			Uri existing);
}
