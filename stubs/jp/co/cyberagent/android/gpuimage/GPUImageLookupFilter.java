package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Stand-in for the GPU image library's lookup-table filter: it holds the table's bitmap.
 */
public class GPUImageLookupFilter extends GPUImageFilter {

	private Bitmap bitmap;

	public void setBitmap(Bitmap newBitmap) {
		bitmap = newBitmap;
	}

	public void recycleBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
