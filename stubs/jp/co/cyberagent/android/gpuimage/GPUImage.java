package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the GPU image library's GPUImage, a renderer that is not rebuilt here. There is no
 * GL: it keeps the image, the filter and the view it is given, and a rendered bitmap is a copy
 * of the image, since the filter itself runs only on a GPU.
 */
public class GPUImage {

	public enum ScaleType { CENTER_INSIDE }

	private Bitmap image;
	private GPUImageFilter filter = new GPUImageFilter();
	private GLSurfaceView glSurfaceView;
	private ScaleType scaleType = ScaleType.CENTER_INSIDE;

	public GPUImage(Context context) {
	}

	public void setScaleType(ScaleType newScaleType) {
		scaleType = newScaleType;
	}

	public void setImage(Bitmap bitmap) {
		image = bitmap;
	}

	/**
	 * Keeps the view; no renderer is started on it.
	 */
	public void setGLSurfaceView(GLSurfaceView view) {
		glSurfaceView = view;
	}

	public void setFilter(GPUImageFilter newFilter) {
		filter = newFilter;
	}

	/**
	 * While GPUImageRenderer.SAVE_TO_BITMAP is set, saves a copy of the current image and runs
	 * the saved callback on another thread, as the render thread would.
	 */
	public void requestRender() {
		if (GPUImageRenderer.SAVE_TO_BITMAP) {
			GPUImageRenderer.SAVED_BITMAP = image.copy(image.getConfig(), true);
			GPUImageRenderer.SAVE_TO_BITMAP = false;
			new Thread(GPUImageRenderer.SAVED_CALLBACK).start();
		}
	}

	public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
		return bitmap.copy(bitmap.getConfig(), true);
	}
}
