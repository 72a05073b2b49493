package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPU image library's grayscale filter.
 */
public class GPUImageGrayscaleFilter extends GPUImageFilter {
}
