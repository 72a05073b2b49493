package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPU image library's posterize filter.
 */
public class GPUImagePosterizeFilter extends GPUImageFilter {
}
