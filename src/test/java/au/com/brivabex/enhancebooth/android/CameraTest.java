/*
 * Checks the camera screen. The capture intent writes to camera-image.jpg in the external cache,
 * and a returned photo is scaled and handed to place-shape. A missing camera app or browser shows
 * an alert, and the camera-timer link prefers a market handler over the web.
 */
package au.com.brivabex.enhancebooth.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;

import java.io.File;

public class CameraTest extends Flow {

	@Test
	public void photoFromTheCameraIsPlaced() throws Exception {
		ChoosePictureActivity_ start = launch();
		click(start, R.id.btnCamera);
		CameraActivity_ camera = follow(start, CameraActivity_.class);

		click(camera, R.id.btnOpenCamera);
		Intent capture = shadowOf(camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File photo = new File(app.getExternalCacheDir(), "camera-image.jpg");
		// The test writes the photo itself at this path before answering, so the path must match
		// EXTRA_OUTPUT.
		assertEquals(Uri.fromFile(photo), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		writeImage(photo, 400, 600);
		// The result carries no data, so the screen has to find the photo through the path it
		// passed.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		idle();
		PlaceShapeActivity_ place = follow(camera, PlaceShapeActivity_.class);
		assertEquals(Utility.getOriginalName(app), place.getIntent().getData());
		// 400 x 600 is tall, so its height is the side scaled to 256.
		assertEquals(256, readImage(new File(Utility.getOriginalName(app).getPath())).getHeight());

		// With no camera app the error shows
		shadowOf(app).checkActivities(true);
		click(camera, R.id.btnOpenCamera);
		assertEquals(app.getString(R.string.starting_gallery_error_message), latestAlert().getMessage());

		click(camera, R.id.btnBack);
		assertTrue(camera.isFinishing());
	}

	@Test
	public void cameraTimerIsFoundInTheStoreElseOnTheWeb() {
		// With checkActivities on, starting an intent that no registered activity resolves fails,
		// which is how the missing-app alerts are reached.
		shadowOf(app).checkActivities(true);
		ChoosePictureActivity_ start = launch();
		click(start, R.id.btnCamera);
		CameraActivity_ camera = follow(start, CameraActivity_.class);

		click(camera, R.id.btnDownloadFreeCameraTimer);
		assertEquals(app.getString(R.string.no_web_browser_error_message_timer), latestAlert().getMessage());

		// Only https resolves here, so the web link opens: the resource text with &c=apps
		// appended.
		addActivity("com.example.browser", viewFilter("https"), null);
		click(camera, R.id.btnDownloadFreeCameraTimer);
		assertEquals(app.getString(R.string.free_camera_download_text) + "&c=apps",
				shadowOf(camera).getNextStartedActivity().getDataString());

		// Once a market handler exists, it wins over the browser.
		addActivity("com.example.store", viewFilter("market"), null);
		click(camera, R.id.btnDownloadFreeCameraTimer);
		assertEquals("market://search?q=Free Camera Timer", shadowOf(camera).getNextStartedActivity().getDataString());
	}
}
