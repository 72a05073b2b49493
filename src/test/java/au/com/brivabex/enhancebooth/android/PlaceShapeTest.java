/*
 * Drives the place-shape screen. Round and teardrop shapes are added, up to two, sized with the
 * plus button and the seek bar, and dragged by touch. Next passes them on as a UserInfo extra, and
 * Back removes them one at a time. A second part places one centred shape on a wide and on a tall
 * picture, then checks that the centre and radius come out as fractions of the image shown.
 */
package au.com.brivabex.enhancebooth.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;

public class PlaceShapeTest extends Flow {

	private static AbsoluteLayout.LayoutParams place(View shape) {
		return (AbsoluteLayout.LayoutParams) shape.getLayoutParams();
	}

	/**
	 * Sends one touch event at view-local coordinates, then runs the posted work.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle();
	}

	@Test
	public void shapesAreAddedSizedDraggedAndHandedOn() throws Exception {
		PlaceShapeActivity_ place = pickFromAlbum(writeImage(new File(app.getCacheDir(), "pick.jpg"), 600, 400));
		assertEquals(app.getString(R.string.place_shape_text), latestAlert().getTitle());
		ImageView one = place.findViewById(R.id.shapeOne);
		ImageView two = place.findViewById(R.id.shapeTwo);
		// Next stays off until a shape is placed.
		assertFalse(place.findViewById(R.id.btnNext).isEnabled());

		click(place, R.id.btnRound);
		click(place, R.id.btnTeardrop);
		assertEquals(View.VISIBLE, two.getVisibility());
		// After the teardrop both add buttons are off, so two shapes is the limit.
		assertFalse(place.findViewById(R.id.btnRound).isEnabled());
		assertFalse(place.findViewById(R.id.btnTeardrop).isEnabled());
		assertEquals(100, place(one).width);
		// The teardrop is 75 wide against the round shape's 100, the 0.75 from
		// Sizer.getAspectRatio.
		assertEquals(75, place(two).width);

		click(place, R.id.btnSliderPlus);
		// One plus step grows the shape by 2 pixels, from 100 to 102.
		assertEquals(102, place(one).height);
		place.mSeekBar.setProgress(70);
		idle();
		// At progress 70 the height is 200, and the teardrop follows at 200 * 0.75 = 150 wide.
		assertEquals(200, place(one).height);
		assertEquals(150, place(two).width);

		int x = place(one).x;
		int y = place(one).y;
		touch(one, MotionEvent.ACTION_DOWN, 10, 10);
		touch(one, MotionEvent.ACTION_MOVE, 30, 40);
		// Dragging from (10,10) to (30,40) moves the shape by the same amounts, 20 right and 30
		// down.
		assertEquals(x + 20, place(one).x);
		assertEquals(y + 30, place(one).y);

		click(place, R.id.place_shape_info);
		assertEquals(app.getString(R.string.place_shape_info), latestAlert().getMessage());

		click(place, R.id.btnNext);
		UserInfo info = (UserInfo) shadowOf(place).getNextStartedActivity().getSerializableExtra("UserInfo");
		assertEquals(2, info.getSizerList().size());
		// The second sizer is the teardrop, so its type is OVAL.
		assertEquals(UserInfo.EnhanceType.OVAL, info.getSizerList().get(1).type);

		// Back removes the last shape first, then the first, and only with none left does it close
		// the screen.
		click(place, R.id.btnBack);
		assertEquals(View.INVISIBLE, two.getVisibility());
		assertTrue(place.findViewById(R.id.btnRound).isEnabled());
		click(place, R.id.btnBack);
		assertEquals(View.INVISIBLE, one.getVisibility());
		assertFalse(place.findViewById(R.id.btnNext).isEnabled());
		assertFalse(place.isFinishing());
		click(place, R.id.btnBack);
		assertTrue(place.isFinishing());

		// The hint shows only on the first visit
		pickFromAlbum(writeImage(new File(app.getCacheDir(), "pick.jpg"), 600, 400));
		assertNotEquals(app.getString(R.string.place_shape_text), latestAlert().getTitle());
	}

	/**
	 * Holds the image view from the last centredShape call, so the assertions can use its size.
	 */
	private View view;

	/** Places a round shape 100 pixels high at the middle of the image view. */
	private UserInfo centredShape(int width, int height) throws Exception {
		PlaceShapeActivity_ place = pickFromAlbum(writeImage(new File(app.getCacheDir(), "pick.jpg"), width, height));
		click(place, R.id.btnRound);
		view = place.findViewById(R.id.ivPlaceImage);
		// Puts the 100 x 100 shape so that its centre is the view's centre.
		place.shapeOne.setLayoutParams(new AbsoluteLayout.LayoutParams(100, 100,
				view.getWidth() / 2 - 50, view.getHeight() / 2 - 50));
		idle();
		click(place, R.id.btnNext);
		return (UserInfo) shadowOf(place).getNextStartedActivity().getSerializableExtra("UserInfo");
	}

	@Test
	public void centreAndRadiusAreFractionsOfTheShownImage() throws Exception {
		// A wide picture fills the view's width, a tall one its height; the radius is half the
		// shape's height over the longer side shown.
		UserInfo wide = centredShape(600, 400);
		assertEquals(0.5f, wide.getSizerList().get(0).percentageX, 0.01f);
		assertEquals(0.5f, wide.getSizerList().get(0).percentageY, 0.01f);
		// The radius is 50, half the shape's height, over the view's width, which is the longer
		// side shown for a wide picture.
		assertEquals(50f / view.getWidth(), wide.getRadius(), 0.0001f);

		UserInfo tall = centredShape(400, 600);
		assertEquals(0.5f, tall.getSizerList().get(0).percentageX, 0.01f);
		assertEquals(0.5f, tall.getSizerList().get(0).percentageY, 0.01f);
		// For the tall picture the view's height is the longer side shown, so the same 50 is
		// divided by it.
		assertEquals(50f / view.getHeight(), tall.getRadius(), 0.0001f);
	}
}
