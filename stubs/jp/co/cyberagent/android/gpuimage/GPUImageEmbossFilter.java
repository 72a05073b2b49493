package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPU image library's emboss filter.
 */
public class GPUImageEmbossFilter extends GPUImageFilter {
}
