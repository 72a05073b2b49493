package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPU image library's colour invert filter.
 */
public class GPUImageColorInvertFilter extends GPUImageFilter {
}
