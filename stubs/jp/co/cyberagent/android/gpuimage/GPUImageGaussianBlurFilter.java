package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPU image library's Gaussian blur filter.
 */
public class GPUImageGaussianBlurFilter extends GPUImageFilter {

	private final float blurSize;

	public GPUImageGaussianBlurFilter(float newBlurSize) {
		blurSize = newBlurSize;
	}
}
