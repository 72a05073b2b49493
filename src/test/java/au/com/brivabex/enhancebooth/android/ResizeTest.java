/*
 * Drives the resize screen. The plus and minus buttons move the bulge in steps of a third between
 * -1 and 1, and up and down move yAx by a quarter of the radius, one step either side of zero. The
 * test checks that the buttons turn off at each bound and that the values survive recreation. Next
 * saves the enhanced image and Enhance More goes back to place-shape, and a failed render leaves
 * the GL marker set.
 */
package au.com.brivabex.enhancebooth.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class ResizeTest extends Flow {

	private static boolean enabled(ResizeActivity_ resize, int id) {
		return resize.findViewById(id).isEnabled();
	}

	@Test
	public void plusAndMinusChangeTheBulgeWithinTheLeanBounds() throws Exception {
		ResizeActivity_ resize = resizeScreen();
		// The lean build starts at its upper bound
		assertEquals(1f, resize.plus, 0.0001f);
		// At the upper bound the plus button is off.
		assertFalse(enabled(resize, R.id.btn_plus));
		click(resize, R.id.btn_minus);
		// One minus step takes plus from 1 to 2/3, so a step is a third.
		assertEquals(2f / 3, resize.plus, 0.0001f);
		assertTrue(enabled(resize, R.id.btn_plus));
		click(resize, R.id.btn_plus);
		assertEquals(1f, resize.plus, 0.0001f);
		assertFalse(enabled(resize, R.id.btn_plus));

		click(resize, R.id.btn_down);
		// One down step moves yAx by a quarter of the radius.
		assertEquals(resize.userInfo.getRadius() / 4, resize.yAx, 0.0001);

		click(resize, R.id.resize_info);
		assertEquals(app.getString(R.string.resize_info), latestAlert().getMessage());
		click(resize, R.id.btnBack);
		assertTrue(resize.isFinishing());
	}

	@Test
	public void boundsAndStepsHoldAndSurviveRecreation() throws Exception {
		ActivityController<ResizeActivity_> controller = Robolectric.buildActivity(ResizeActivity_.class,
				resizeScreen().getIntent()).setup();
		ResizeActivity_ resize = controller.get();
		for (int i = 0; i < 7; i++) {
			click(resize, R.id.btn_minus);
		}
		// Six steps of a third take plus from 1 to -1, and the seventh click leaves it there.
		assertEquals(-1f, resize.plus, 0.0001f);
		assertFalse(enabled(resize, R.id.btn_minus));

		float step = resize.userInfo.getRadius() / 4;
		click(resize, R.id.btn_down);
		click(resize, R.id.btn_down);
		// A second down click does not move yAx past one step, and down turns off.
		assertEquals(step, resize.yAx, 0.0001);
		assertFalse(enabled(resize, R.id.btn_down));
		click(resize, R.id.btn_up);
		assertEquals(0, resize.yAx, 0.0001);
		assertTrue(enabled(resize, R.id.btn_down));
		click(resize, R.id.btn_up);
		click(resize, R.id.btn_up);
		// From zero, two up clicks stop at minus one step.
		assertEquals(-step, resize.yAx, 0.0001);
		assertFalse(enabled(resize, R.id.btn_up));

		// The rebuilt activity must show the same values and the same disabled buttons as before
		// recreation.
		resize = controller.recreate().get();
		assertEquals(-1f, resize.plus, 0.0001f);
		assertEquals(-step, resize.yAx, 0.0001);
		assertFalse(enabled(resize, R.id.btn_minus));
		assertFalse(enabled(resize, R.id.btn_up));
	}

	@Test
	public void nextSavesTheWatermarkedImageAndCompletes() throws Exception {
		ResizeActivity_ resize = resizeScreen();
		click(resize, R.id.btnNext);
		ImageCompleteActivity_ complete = follow(resize, ImageCompleteActivity_.class);
		File saved = new File(app.getExternalCacheDir(), "enhanced-image1.png");
		assertEquals(Uri.fromFile(saved), complete.getIntent().getData());
		Bitmap image = readImage(saved);
		// 256 x 170, as in the album test, and the bottom-right pixel at (255,169) holds
		// 0xffff00ff.
		assertEquals(256, image.getWidth());
		assertEquals(170, image.getHeight());
		assertEquals(0xffff00ff, image.getPixel(255, 169));
		// A render that succeeds leaves no GL error recorded.
		assertFalse(new MyPreferences(app).isGLError());

		// A render that fails shows the error and leaves the GL marker for the next start
		resize = resizeScreen();
		// Recycling the source bitmap makes the render fail.
		resize.originalBitmap.recycle();
		click(resize, R.id.btnNext);
		assertEquals(app.getString(R.string.enhancing_error), latestAlert().getMessage());
		assertTrue(new MyPreferences(app).isGLError());
	}

	@Test
	public void enhanceMoreSavesWithoutWatermarkAndTheFreeBuildAddsNoShape() throws Exception {
		ResizeActivity_ resize = resizeScreen();
		click(resize, R.id.resize_enhance_more_button);
		PlaceShapeActivity_ more = follow(resize, PlaceShapeActivity_.class);
		File saved = new File(app.getExternalCacheDir(), "enhanced-image1.png");
		assertEquals(Uri.fromFile(saved), more.getIntent().getData());
		assertTrue(more.isEnhanceMore);
		// Enhance More saves the same first file without the 0xffff00ff pixel and reopens
		// place-shape with isEnhanceMore set.
		assertNotEquals(0xffff00ff, readImage(saved).getPixel(255, 169));

		click(more, R.id.btnRound);
		// While enhancing more, adding a shape in this build shows the upgrade dialog and Next
		// stays off.
		assertEquals(app.getString(R.string.upgrade_now_text), latestAlert().getTitle());
		assertFalse(more.findViewById(R.id.btnNext).isEnabled());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// The dialog's negative button closes the screen.
		assertTrue(more.isFinishing());
	}
}
