/*
 * Covers the filter screen reached from the complete screen. It checks the button list and that
 * Original is applied on opening. Continue writes the next numbered image and passes the
 * unfiltered one on. In this build, picking another filter shows the upgrade dialog instead, while
 * Before swaps in a separate filter.
 */
package au.com.brivabex.enhancebooth.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterTest extends Flow {

	/**
	 * Walks the whole pick, place, resize and complete flow to get here.
	 */
	private FilterActivity_ filterScreen() throws Exception {
		ImageCompleteActivity_ complete = completeScreen();
		click(complete, R.id.complete_filter_button);
		return follow(complete, FilterActivity_.class);
	}

	private static String name(LinearLayout buttons, int index) {
		return ((TextView) buttons.getChildAt(index).findViewById(R.id.filter_button_text)).getText().toString();
	}

	@Test
	public void filterScreenOffersTheLeanFiltersAndContinues() throws Exception {
		FilterActivity_ filter = filterScreen();
		File enhanced = new File(app.getExternalCacheDir(), "enhanced-image1.png");
		// The filter screen receives the first enhanced image that the resize screen saved.
		assertEquals(Uri.fromFile(enhanced), filter.getIntent().getData());
		LinearLayout buttons = filter.findViewById(R.id.filter_button_container);
		// There are 23 buttons, with Original first and Sketch last; the indexes checked pin the
		// order.
		assertEquals(23, buttons.getChildCount());
		assertEquals("Original", name(buttons, 0));
		assertEquals("Faded", name(buttons, 1));
		assertEquals("Yellow", name(buttons, 14));
		assertEquals("Invert", name(buttons, 15));
		assertEquals("Sketch", name(buttons, 22));
		// The first choice, Original, went through when the screen opened
		assertEquals(GPUImageFilter.class, filter.imageFilter.getClass());
		assertEquals("Original", filter.selectedFilterName);

		click(filter, R.id.filter_continue_button);
		ImageCompleteActivity_ complete = follow(filter, ImageCompleteActivity_.class);
		// Continue writes the next numbered file and passes the first one under UnfilteredURI.
		assertEquals(Uri.fromFile(new File(app.getExternalCacheDir(), "enhanced-image2.png")), complete.getIntent().getData());
		assertEquals(Uri.fromFile(enhanced), complete.getIntent().getParcelableExtra("UnfilteredURI"));

		click(filter, R.id.filter_back_button);
		assertTrue(filter.isFinishing());
	}

	@Test
	public void freeBuildTakesOnlyTheFirstChoiceAndBeforeShowsTheUnfiltered() throws Exception {
		FilterActivity_ filter = filterScreen();
		GPUImageFilter original = filter.imageFilter;
		LinearLayout buttons = filter.findViewById(R.id.filter_button_container);
		// Tapping the second filter opens the upgrade dialog and leaves both the filter object and
		// its name as they were.
		buttons.getChildAt(1).performClick();
		idle();
		assertEquals(app.getString(R.string.upgrade_now_text), latestAlert().getTitle());
		assertSame(original, filter.imageFilter);
		assertEquals("Original", filter.selectedFilterName);

		click(filter, R.id.filter_before_button);
		assertEquals(app.getString(R.string.after), ((Button) filter.findViewById(R.id.filter_before_button)).getText().toString());
		// Before installs a different filter object, and the button now reads After.
		assertNotSame(original, filter.imageFilter);
		assertTrue(filter.showingBefore);
	}
}
