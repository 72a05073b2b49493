package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPU image library's Sobel edge detection filter.
 */
public class GPUImageSobelEdgeDetection extends GPUImageFilter {
}
