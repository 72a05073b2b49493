package jp.co.cyberagent.android.gpuimage;

import java.util.List;

/**
 * Stand-in for the GPU image library's filter group: the filters it runs in list order.
 */
public class GPUImageFilterGroup extends GPUImageFilter {

	private final List<GPUImageFilter> filters;

	public GPUImageFilterGroup(List<GPUImageFilter> newFilters) {
		filters = newFilters;
	}
}
