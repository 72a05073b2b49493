/*
 * Checks the album path on the start screen. A cancelled pick starts nothing, and a file that will
 * not decode shows the saving error. A real picture is scaled, saved to the external cache as
 * start-image.png and handed to the place-shape screen.
 */
package au.com.brivabex.enhancebooth.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

public class AlbumTest extends Flow {

	/** Clicks the album button and answers the system chooser with the given result. */
	private static void pick(ChoosePictureActivity_ start, int resultCode, Intent data) {
		click(start, R.id.btnAlbum);
		ShadowActivity shadow = shadowOf(start);
		// getNextStartedActivity takes the intent off the queue, so the later null checks see only
		// what each pick itself started.
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent request = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertEquals("image/*", request.getType());
		// The result reaches the start screen as if the chooser's target had answered.
		shadow.receiveResult(chooser, resultCode, data);
		idle();
	}

	@Test
	public void pickedImageIsScaledIntoStartImageAndPlaced() throws Exception {
		ChoosePictureActivity_ start = launch();

		pick(start, Activity.RESULT_CANCELED, null);
		// Cancelling leaves the start screen where it is, so no new screen is queued.
		assertNull(shadowOf(start).getNextStartedActivity());

		File notes = new File(app.getCacheDir(), "notes.txt");
		// These are text bytes that no image decoder accepts.
		Files.write(notes.toPath(), "not a picture".getBytes());
		pick(start, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
		assertEquals(app.getString(R.string.saving_original_error), latestAlert().getMessage());
		assertNull(shadowOf(start).getNextStartedActivity());

		// The display's longer side is 470 pixels, so the picture fits in 256
		File picture = writeImage(new File(app.getCacheDir(), "pick.jpg"), 600, 400);
		pick(start, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		PlaceShapeActivity_ place = follow(start, PlaceShapeActivity_.class);
		File startImage = new File(app.getExternalCacheDir(), "start-image.png");
		assertEquals(Uri.fromFile(startImage), place.getIntent().getData());
		Bitmap saved = readImage(startImage);
		// 600 x 400 scaled so that its longer side is 256 gives 256 x 170, because 400 * 256 / 600
		// = 170.67 is cut down.
		assertEquals(256, saved.getWidth());
		assertEquals(170, saved.getHeight());
	}
}
