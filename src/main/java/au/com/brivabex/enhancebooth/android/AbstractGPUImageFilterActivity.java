package au.com.brivabex.enhancebooth.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bugsense.trace.BugSenseHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Base activity that shows the image from the intent's data uri in a GL surface view
 * and renders it through a GPUImage filter.
 */
public abstract class AbstractGPUImageFilterActivity<T extends GPUImageFilter> extends Activity {

	private GPUImage gpuImage;
	protected GLSurfaceView glSurfaceView;
	protected Bitmap originalBitmap;
	protected T imageFilter;
	protected Uri imageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		// Get the uri of the image to filter
		Intent intent = getIntent();

		imageUri = intent.getData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// glSurfaceView is created in onStart, which always runs before onResume and onPause, so
		// it is non-null here.
		glSurfaceView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glSurfaceView.onResume();
	}


	@Override
	protected void onStop() {
		super.onStop();

		// Each onStart adds a fresh GL surface view, so it must be removed here or views would
		// pile up in the parent.
		findSurfaceViewParent().removeView(glSurfaceView);

		if (originalBitmap != null) {
			originalBitmap.recycle();
			originalBitmap = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Get the original image
		originalBitmap = Utility.decodeBitmapFromUri(this, imageUri);
		if (originalBitmap == null) {
			// If the file could not be decoded, show an error and use a small blank bitmap instead
			Utility.createErrorDialogImage(this);
			Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
			// A 10x10 placeholder keeps originalBitmap non-null, so the GPU image setup and
			// saveResults still have a bitmap to work on.
			originalBitmap = Bitmap.createBitmap(10, 10, conf);
		}

		glSurfaceView = new GLSurfaceView(this);
		// Index 0 places the surface behind the parent's other children.
		findSurfaceViewParent().addView(glSurfaceView, 0, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		// Set up gpu image with the image fitted inside the view
		gpuImage = new GPUImage(this);
		gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
		gpuImage.setImage(originalBitmap);
		gpuImage.setGLSurfaceView(glSurfaceView);
	}

	protected void requestRerender() {
		gpuImage.requestRender();
	}

	/**
	 * Returns the layout that the GL surface view is added to
	 */
	abstract ViewGroup findSurfaceViewParent();

	public void setFilter(T newFilter) {
		imageFilter = newFilter;
		gpuImage.setFilter(newFilter);
		gpuImage.requestRender();
	}

	/**
	 * Returns null when rendering fails or runs out of memory, so callers must handle null.
	 */
	protected Bitmap saveResults(T filter) {

		Bitmap enhanced = null;
		try {
			Log.i("enhancebooth", "Device is " + Build.DEVICE);
			if (Utility.needsGalaxyYHack()) {
				// Device specific workaround that reads the result through the existing gpu image
				enhanced = Utility.samsungGalaxyYHack(gpuImage);
			} else {
				// Render the filter offscreen on a new gpu image
				GPUImage newImage = new GPUImage(this);
				newImage.setFilter(filter);
				
				// Mark the GL code so a crash inside it can be detected on the next start
				MyPreferences pref = new MyPreferences(this);
				pref.markEnteringGLCode();
				enhanced = newImage.getBitmapWithFilterApplied(originalBitmap);
				// This line is only reached if rendering returns normally. If it throws, the
				// marker stays set and the next start reports a GL crash.
				pref.markExitingGLCode();
			}
			
		} catch (OutOfMemoryError ex) {
			Log.i("enhancebooth","Out of memory saving enhanced image", ex);
		} catch (Throwable t) {
			Log.e("enhancebooth","Something went wrong trying to get enhanced image", t);
			// The crash reporter takes an Exception, so Errors are wrapped in one.
			if (t instanceof Exception) {
				BugSenseHandler.sendException((Exception) t);
			} else {
				BugSenseHandler.sendException(new Exception(t));
			}
			enhanced = null;
		}
		return enhanced;
	}

	protected String getFragmentShader(int shaderId) {
		final StringBuffer fs = new StringBuffer();
		try {
			// Read the frag shader from the raw file
			
			InputStream is = getResources().openRawResource(shaderId);
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			String read = in.readLine();

			while (read != null) {
				fs.append(read + "\n");
				read = in.readLine();
			}
			in.close();

			// Drops the newline appended after the last line, so "a\nb\n" becomes "a\nb". An empty
			// resource makes this throw, which leaves an empty result.
			fs.deleteCharAt(fs.length() -1);
		} catch (Exception e) {
			Log.d("ERROR-readingShader", "Could not read shader: " + e.getLocalizedMessage());
			BugSenseHandler.sendException(e);
		}

		return fs.toString();

	}
}
