package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Stand-in for the GPU image library's renderer: only the hooks that save a rendered frame.
 * GPUImage.requestRender reads and clears them.
 */
public class GPUImageRenderer {

	public static boolean SAVE_TO_BITMAP = false;
	public static Runnable SAVED_CALLBACK;
	public static Bitmap SAVED_BITMAP;
}
