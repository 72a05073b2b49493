/*
 * Tests for Utility.createOriginalImage and Utility.saveEnhancedImage. The first test builds 600 x
 * 400 JPEGs, red above and blue below, each with a different EXIF orientation. It passes them by
 * file: URI or through a content provider that reports orientation 90. It reads each made picture
 * back and checks its size and the side the red half ended on. The second test checks how saved
 * names are numbered and where the watermark lands.
 */
package au.com.brivabex.enhancebooth.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class UtilityTest extends Flow {

	private static final int RED = 0xffff0000;
	private static final int BLUE = 0xff0000ff;

	/** Serves one picture under content:, with a MediaStore orientation of 90 degrees. */
	public static class Pictures extends ContentProvider {
		/**
		 * Static because Robolectric builds the provider itself; the test sets this field before
		 * setting the provider up.
		 */
		static File picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The single value in the row only fits a one-column projection, and every query gets
			// 90 whatever it asks.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {90});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// The uri is ignored, so every path under this provider serves the same file.
			return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A 600 x 400 picture, red above and blue below, with the given EXIF orientation. */
	private File picture(String name, int exifOrientation) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(BLUE);
		// Rows 0 to 199 become red and rows 200 to 399 stay blue, so the red half starts on top.
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 600; x++) {
				bitmap.setPixel(x, y, RED);
			}
		}
		File file = new File(app.getCacheDir(), name);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// A zero orientation writes no tag at all.
		if (exifOrientation != 0) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
			exif.saveAttributes();
		}
		return file;
	}

	private Bitmap original(Uri uri) throws Exception {
		Uri made = Utility.createOriginalImage(app, uri,
				(WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
		// A null URI from createOriginalImage, meaning the input could not be made into a picture,
		// is passed on as null.
		return made == null ? null : readImage(new File(made.getPath()));
	}

	/** JPEG moves the colours a little. */
	private static boolean isRed(Bitmap bitmap, int x, int y) {
		return Color.red(bitmap.getPixel(x, y)) > 200 && Color.blue(bitmap.getPixel(x, y)) < 50;
	}

	/** Which half of the made picture the red half ended on. */
	private static String redSide(Bitmap bitmap) {
		// Samples the centre of each quarter; both top samples red gives "top" before left or
		// right is tried. For a 170 x 256 picture the samples sit at x 42 and 127 and at y 64 and
		// 192.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		boolean topLeft = isRed(bitmap, w / 4, h / 4);
		boolean topRight = isRed(bitmap, 3 * w / 4, h / 4);
		boolean bottomLeft = isRed(bitmap, w / 4, 3 * h / 4);
		boolean bottomRight = isRed(bitmap, 3 * w / 4, 3 * h / 4);
		return topLeft && topRight ? "top" : bottomLeft && bottomRight ? "bottom"
				: topLeft && bottomLeft ? "left" : topRight && bottomRight ? "right" : "none";
	}

	@Test
	public void originalImageIsScaledAndTurnedByItsOrientation() throws Exception {
		Bitmap plain = original(Uri.fromFile(picture("plain.jpg", 0)));
		// 600 x 400 is scaled so the long side is 256; 400 * 256 / 600 = 170.67 gives 170.
		assertEquals(256, plain.getWidth());
		assertEquals(170, plain.getHeight());
		assertEquals("top", redSide(plain));

		Bitmap turned = original(Uri.fromFile(picture("r90.jpg", ExifInterface.ORIENTATION_ROTATE_90)));
		// ROTATE_90 swaps the sides to 170 x 256 and turns the red top to the right.
		assertEquals(170, turned.getWidth());
		assertEquals(256, turned.getHeight());
		assertEquals("right", redSide(turned));
		assertEquals("bottom", redSide(original(Uri.fromFile(picture("r180.jpg", ExifInterface.ORIENTATION_ROTATE_180)))));
		assertEquals("left", redSide(original(Uri.fromFile(picture("r270.jpg", ExifInterface.ORIENTATION_ROTATE_270)))));
		// A horizontal mirror swaps only left and right, so the red stays on top.
		assertEquals("top", redSide(original(Uri.fromFile(picture("flip.jpg", ExifInterface.ORIENTATION_FLIP_HORIZONTAL)))));

		// A small picture keeps its size
		Bitmap small = original(Uri.fromFile(writeImage(new File(app.getCacheDir(), "small.png"), 100, 60)));
		assertEquals(100, small.getWidth());
		assertEquals(60, small.getHeight());
		// A square picture larger than the display is scaled down too
		Bitmap square = original(Uri.fromFile(writeImage(new File(app.getCacheDir(), "square.png"), 600, 600)));
		assertEquals(256, square.getWidth());
		assertEquals(256, square.getHeight());

		Pictures.picture = picture("content.jpg", 0);
		Robolectric.setupContentProvider(Pictures.class, "pictures");
		// The file has no EXIF tag, so the turn to the right comes only from the 90 that the
		// provider's cursor reports.
		assertEquals("right", redSide(original(Uri.parse("content://pictures/1"))));

		File notes = new File(app.getCacheDir(), "notes.txt");
		Files.write(notes.toPath(), "not a picture".getBytes());
		// Text that cannot be decoded as a picture yields null.
		assertNull(original(Uri.fromFile(notes)));
	}

	@Test
	public void enhancedImageIsNumberedAndWatermarkedInTheCorner() throws Exception {
		Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		image.eraseColor(BLUE);
		File cache = app.getExternalCacheDir();

		Uri next = Utility.saveEnhancedImage(image, app, Uri.fromFile(new File(cache, "enhanced-image3.png")), true);
		// The number in the given name is raised by one, from 3 to 4, and the file goes in the
		// external cache directory.
		assertEquals(Uri.fromFile(new File(cache, "enhanced-image4.png")), next);
		Bitmap marked = readImage(new File(next.getPath()));
		// With the watermark on, 0xffff00ff fills the bottom-right corner. Pixel (51, 64) is
		// marked, while (48, 99) and (199, 61) stay blue, so the mark lies within columns 49 to
		// 199 and rows 62 to 99.
		assertEquals(0xffff00ff, marked.getPixel(199, 99));
		assertEquals(0xffff00ff, marked.getPixel(51, 64));
		assertEquals(BLUE, marked.getPixel(48, 99));
		assertEquals(BLUE, marked.getPixel(199, 61));

		// getOriginalName leads to enhanced-image1; with false no mark is drawn and the corner
		// stays blue.
		Uri first = Utility.saveEnhancedImage(image, app, Utility.getOriginalName(app), false);
		assertEquals(Uri.fromFile(new File(cache, "enhanced-image1.png")), first);
		assertEquals(BLUE, readImage(new File(first.getPath())).getPixel(199, 99));
	}
}
