/*
 * Shows a finished enhanced image, lets the user switch between it and the original, and offers
 * saving, filtering, starting over and sharing. The image URIs come from the intent built by
 * start() and are read in setupUi, which runs before onStart decodes both bitmaps. onStop recycles
 * the bitmaps, so they exist only while the activity is visible. setupShareButtons builds one
 * ACTION_SEND intent that the share button, the popup menu items and the chooser fallback all
 * reuse, and it picks a default target from package priorities and a remembered choice.
 */
package au.com.brivabex.enhancebooth.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.InstanceState;
import com.googlecode.androidannotations.annotations.ViewById;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EActivity(resName = "activity_image_complete")
public class ImageCompleteActivity extends Activity {
	/**
	 * Read from the UNFILTERED_URI extra and passed on unchanged to the filter screen.
	 */
	private Uri unfilteredUri;
	private Uri imageUri;
	private Intent shareIntent;
	private ResolveInfo defaultShareInfo;
	private static final String UNFILTERED_URI = "UnfilteredURI";
	/**
	 * Both bitmaps are null outside the onStart to onStop span, and after a failed decode.
	 */
	private Bitmap mOriginalBitmap;
	private Bitmap mBitmap;
	@ViewById protected ImageView ivImage;
	/**
	 * Saved across recreation, so a restored activity reopens on the same image; showOriginal and
	 * showEnhanced keep it in step with the button text.
	 */
	@InstanceState protected boolean showingOriginal;
	@ViewById protected Button btnShowOriginal;
	@ViewById(resName = "image_complete_share_button") protected ImageButton shareButton;
	@ViewById(resName = "image_complete_share_menu") protected ImageButton shareMenu;
	/**
	 * Stays null when PopupMenu cannot be loaded, and shareMenu then falls back to the system
	 * chooser.
	 */
	private PopupMenu shareMenuPopup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
	}

	@SuppressLint("NewApi")
	@AfterViews
	protected void setupUi() {
		BugSenseHandler.sendEvent("Reached image complete");	
		imageUri = getIntent().getData();
		unfilteredUri = getIntent().getParcelableExtra(UNFILTERED_URI);
		setupShareButtons();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// If the enhanced image fails to load, the original is not decoded at all and only the
		// error dialog is shown.
		mBitmap = Utility.decodeBitmapFromUri(this, imageUri);
		if(mBitmap == null) {
			Utility.createErrorDialogImage(this);
		}else {
			mOriginalBitmap = Utility.decodeBitmapFromUri(this, Utility.getOriginalName(this));
			if(mOriginalBitmap == null) {
				Utility.createErrorDialogImage(this);
			}else if(showingOriginal) {
				showOriginal();
			}else {
				showEnhanced();
			}
		}

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The view is cleared first so it never holds a bitmap that is recycled below.
		ivImage.setImageBitmap(null);
		if(mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		
		if(mOriginalBitmap != null) {
			mOriginalBitmap.recycle();
			mOriginalBitmap = null;
		}
	}

	
	
	protected  void setupShareButtons() {
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/jpg");
		shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.email_extra_text));
		shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
		
		try {
			// A NoClassDefFoundError here leaves shareMenuPopup null and is otherwise ignored.
			shareMenuPopup = new PopupMenu(this, shareMenu);
			try {
			    // Reaches the popup's private mPopup helper by reflection and calls its
			    // setForceShowIcon(true) so item icons appear; any failure is only logged, and the
			    // menu then shows without icons.
			    Field[] fields = shareMenuPopup.getClass().getDeclaredFields();
			    for (Field field : fields) {
			        if ("mPopup".equals(field.getName())) {
			            field.setAccessible(true);
			            Object menuPopupHelper = field.get(shareMenuPopup);
			            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
			            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
			            setForceIcons.invoke(menuPopupHelper, true);
			            break;
			        }
			    }
			} catch (Exception e) {
			    Log.w(LogTag.TAG, "Cannot show icons on popup menu", e);
			}			
		} catch (NoClassDefFoundError e) {
		}

		
		// The highest number wins as the default target. Example: with Twitter (9) and Gmail (7)
		// both installed and no saved choice, Twitter becomes the default.
		Map<String, Integer> packagePriorities = new HashMap<String, Integer>();
		packagePriorities.put("com.facebook.katana", 10);
		packagePriorities.put("com.twitter.android", 9);
		packagePriorities.put("com.google.android.apps.plus", 8);
		packagePriorities.put("com.google.android.gm", 7);
		packagePriorities.put("com.google.android.email", 6);
		
		
		final MyPreferences myPrefs = new MyPreferences(this);
		if(myPrefs.hasShareChoice()) {
			// The last chosen package gets 100, above every built-in value, and overwrites its
			// entry if it was already listed.
			packagePriorities.put(myPrefs.getShareChoice(), 100);
		}
		
		final PackageManager pm = getPackageManager();
		List<ResolveInfo> infoList = pm.queryIntentActivities(shareIntent, 0);
		int currentPriority = 0;
		for(ResolveInfo info : infoList) {
			Log.i(LogTag.TAG, "Found package capable of sharing images with name "+info.activityInfo.packageName);
			// The strict comparison keeps the first match when two packages share a priority, and
			// packages missing from the map never become the default here.
			if(packagePriorities.containsKey(info.activityInfo.packageName) && 
				packagePriorities.get(info.activityInfo.packageName) > currentPriority) {
				defaultShareInfo = info;
				currentPriority = packagePriorities.get(info.activityInfo.packageName);
			}
			
			if(shareMenuPopup != null) {
				// Every app able to receive the intent gets a menu item, whether or not it is in
				// the priority map.
				MenuItem newItem = shareMenuPopup.getMenu().add(info.loadLabel(pm));
				newItem.setIcon(info.loadIcon(pm));
				newItem.setIntent(shareIntent);
				newItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Clicking makes the shared intent explicit and stores the package so it
						// gets priority 100 next time. It also updates the button icon before
						// launching.
						shareIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
						myPrefs.setShareChoice(info.activityInfo.packageName);
						defaultShareInfo = info;
						shareButton.setImageDrawable(defaultShareInfo.loadIcon(pm));
						startActivity(shareIntent);
						return true;
					}
					
				});
			}
			

		}
		
		// With no app able to send an image there is nothing for the share button to start.
		if (infoList.isEmpty()) {
			shareButton.setEnabled(false);
			return;
		}

		//if we didn't find a suitable default out of the ones in the priority list, default to the first one
		if (defaultShareInfo == null) {
			// Example: if only unlisted apps are found, the first one returned by the package
			// manager is used.
			defaultShareInfo = infoList.get(0);
		}

		shareButton.setImageDrawable(defaultShareInfo.loadIcon(pm));


	}
	
	@Click(value = R.id.image_complete_share_button)
	protected void share() {
			// Targets the current default explicitly, replacing whatever component a menu item
			// last set on the shared intent.
			shareIntent.setComponent(new ComponentName(defaultShareInfo.activityInfo.packageName, defaultShareInfo.activityInfo.name));
			startActivity(shareIntent);
	}
	

	@Click(value = R.id.image_complete_share_menu)
	protected void shareMenu() {
		if(shareMenuPopup != null) {
			shareMenuPopup.show();
		}else {
			//just support standard android share menu
			startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_img_text)));
		}
	}


	
	@Click(value = R.id.complete_info)
	protected void showInfo() {
		new AlertDialog.Builder(this)
		.setMessage(R.string.complete_info)
		.setTitle(R.string.complete_info_title)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//close this
			}
		}).show();
	}

	@Click(resName = "btnShowOriginal")
	protected void toggleOriginal() {

		if( !showingOriginal) {
			showOriginal();
		}else {
			showEnhanced();
		}
	}
	
	private void showEnhanced() {
		ivImage.setImageBitmap(mBitmap);
		btnShowOriginal.setText(R.string.show_original);
		showingOriginal = false;
	}
	
	private void showOriginal() {
		ivImage.setImageBitmap(mOriginalBitmap);
		btnShowOriginal.setText(R.string.show_enhanced);
		showingOriginal = true;		
	}
	
	
	
	@Click(value = R.id.btnMakeNew)
	protected void makeNew() {
		startActivity(ChoosePictureActivity.start(this));
		// Finishing keeps this screen off the back stack once a new picture is being chosen.
		finish();
	}
	
	@Click(value = R.id.btnBack)
	protected void back() {
		finish();
	}
	
	@Click(value = R.id.btnSave)
	protected void save() {
		// Saves the enhanced bitmap even while the original is the one displayed.
		boolean success = Utility.saveImageToGallery(this, mBitmap);
			
		if(success) {
			Toast.makeText(this, getResources().getString(R.string.save_image_text), Toast.LENGTH_SHORT).show();
			BugSenseHandler.sendEvent("Saving enhanced image");
		}else {
			Utility.createErrorDialog(this, "Error saving image", R.string.saving_cache_error);
		}
	}
	
	
	@Click(value = R.id.complete_filter_button)
	protected void filter() {
		startActivity(FilterActivity.start(this, unfilteredUri));
	}
	
	public static Intent start(Context context, Uri enhancedImage, Uri unfilteredImage) {
		Intent startMe = new Intent(context, ImageCompleteActivity_.class);
		startMe.setData(enhancedImage);
		startMe.putExtra(UNFILTERED_URI, unfilteredImage);
		// CLEAR_TOP closes any activities above an existing instance of this screen in the task.
		startMe.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return startMe;
	}
	

}
