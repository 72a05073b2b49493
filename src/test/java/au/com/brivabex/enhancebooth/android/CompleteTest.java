/*
 * Drives the screen reached after enhancing. It checks the original/enhanced toggle, saving to
 * external storage with a media-scan broadcast, and the save error when storage is gone. It also
 * covers the info, back and make-new buttons, choosing a share target, and the house ad. Each test
 * builds its screen through Flow.completeScreen, so it starts from one round shape on a 600 x 400
 * pick.
 */
package au.com.brivabex.enhancebooth.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

public class CompleteTest extends Flow {

	/**
	 * Reads the bottom-right pixel of the shown bitmap, where the enhanced image has 0xffff00ff
	 * and the original does not.
	 */
	private static int shownPixel(ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() - 1, bitmap.getHeight() - 1);
	}

	@Test
	public void completeScreenTogglesSavesAndStartsAgain() throws Exception {
		ImageCompleteActivity_ complete = completeScreen();
		Button toggle = complete.findViewById(R.id.btnShowOriginal);
		assertEquals(0xffff00ff, shownPixel(complete.ivImage));
		// Each click swaps the picture and the button label, and two clicks return to the starting
		// state.
		click(complete, R.id.btnShowOriginal);
		assertEquals(app.getString(R.string.show_enhanced), toggle.getText().toString());
		assertTrue(shownPixel(complete.ivImage) != 0xffff00ff);
		click(complete, R.id.btnShowOriginal);
		assertEquals(app.getString(R.string.show_original), toggle.getText().toString());
		assertEquals(0xffff00ff, shownPixel(complete.ivImage));

		click(complete, R.id.btnSave);
		assertEquals(app.getString(R.string.save_image_text), ShadowToast.getTextOfLatestToast());
		// Exactly one PNG in the storage root means a save writes one file there, at the 256-pixel
		// width of the enhanced image.
		File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".png"));
		assertEquals(1, saved.length);
		assertEquals(256, readImage(saved[0]).getWidth());
		// The gallery is told of the new file, with a broadcast that any app may send
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// The last broadcast is taken, since earlier steps may have sent others.
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved[0]), scan.getData());
		// Pointing storage at a directory that does not exist makes the next save fail with the
		// cache error.
		ShadowEnvironment.setExternalStorageDirectory(new File(app.getCacheDir(), "missing").toPath());
		click(complete, R.id.btnSave);
		assertEquals(app.getString(R.string.saving_cache_error), latestAlert().getMessage());

		click(complete, R.id.complete_info);
		assertEquals(app.getString(R.string.complete_info), latestAlert().getMessage());

		click(complete, R.id.btnBack);
		assertTrue(complete.isFinishing());
		// Clears the flag set by Back, so the later isFinishing check is about Make New alone.
		shadowOf(complete).resetIsFinishing();
		click(complete, R.id.btnMakeNew);
		Intent again = shadowOf(complete).getNextStartedActivity();
		// The flags must be exactly CLEAR_TOP, with no other flag added.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, again.getFlags());
		// Starting the intent also checks that it names ChoosePictureActivity_; after that the
		// complete screen is finishing.
		start(ChoosePictureActivity_.class, again);
		assertTrue(complete.isFinishing());
	}

	@Test
	public void shareGoesToTheBestTargetAndRemembersTheMenuChoice() throws Exception {
		ImageCompleteActivity_ complete = completeScreen();
		// With no target on the fixed list, the first one is taken
		click(complete, R.id.image_complete_share_button);
		Intent sent = shadowOf(complete).getNextStartedActivity();
		assertEquals("com.example.notes", sent.getComponent().getPackageName());
		assertEquals(complete.getIntent().getData(), sent.getParcelableExtra(Intent.EXTRA_STREAM));

		// The apps are registered with email first, yet the button picks twitter, so install order
		// does not decide.
		addActivity("com.google.android.email", new IntentFilter(Intent.ACTION_SEND), "image/*");
		addActivity("com.twitter.android", new IntentFilter(Intent.ACTION_SEND), "image/*");
		addActivity("com.google.android.gm", new IntentFilter(Intent.ACTION_SEND), "image/*");
		// The screen is started again so that it sees the newly added apps.
		complete = start(ImageCompleteActivity_.class, complete.getIntent());
		click(complete, R.id.image_complete_share_button);
		assertEquals("com.twitter.android", shadowOf(complete).getNextStartedActivity().getComponent().getPackageName());

		click(complete, R.id.image_complete_share_menu);
		Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
		// Four entries: notes plus the three apps added above.
		assertEquals(4, menu.size());
		for (int i = 0; i < menu.size(); i++) {
			// The email entry is found by its title, since the menu's order is not asserted.
			if (menu.getItem(i).getTitle().toString().contains("email")) {
				((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
			}
		}
		assertEquals("com.google.android.email", shadowOf(complete).getNextStartedActivity().getComponent().getPackageName());

		// The last choice beats the fixed list next time
		complete = start(ImageCompleteActivity_.class, complete.getIntent());
		click(complete, R.id.image_complete_share_button);
		assertEquals("com.google.android.email", shadowOf(complete).getNextStartedActivity().getComponent().getPackageName());

		// With no app able to send an image the screen still opens, and share is off
		for (String gone : new String[] {"com.example.notes", "com.google.android.email", "com.twitter.android", "com.google.android.gm"}) {
			// Removes every send target, including the one from setUpFlow.
			shadowOf(app.getPackageManager()).clearIntentFilterForActivity(new ComponentName(gone, gone + ".Main"));
		}
		complete = start(ImageCompleteActivity_.class, complete.getIntent());
		assertFalse(complete.shareButton.isEnabled());
	}

	@Test
	public void houseAdFadesInABannerThatOpensItsStorePage() throws Exception {
		ImageCompleteActivity_ complete = completeScreen();
		ImageView ad = complete.findViewById(R.id.ad_image);
		// The ad view's first animation is the fade, which lasts one second.
		AlphaAnimation fade = (AlphaAnimation) shadowOf(ad).getAnimations().get(0);
		assertEquals(1000, fade.getDuration());
		// The banner is chosen at run time, so a pixel's colour tells which one is shown and
		// therefore which store page to expect.
		int banner = ((BitmapDrawable) ad.getDrawable()).getBitmap().getPixel(160, 25);
		String shown = app.getString(banner == 0xffc62828 ? R.string.lucky8_package : R.string.enhancebooth_free_package);
		ad.performClick();
		assertEquals("market://details?id=" + shown, shadowOf(complete).getNextStartedActivity().getDataString());
	}
}
