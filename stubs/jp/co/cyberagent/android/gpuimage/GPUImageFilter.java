package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

/**
 * Stand-in for the GPU image library's base filter. It keeps its shaders; with no GL there is no
 * program, so uniform values go nowhere.
 */
public class GPUImageFilter {

	private final String vertexShader;
	private final String fragmentShader;
	private int program;

	public GPUImageFilter() {
		this("", "");
	}

	public GPUImageFilter(String newVertexShader, String newFragmentShader) {
		vertexShader = newVertexShader;
		fragmentShader = newFragmentShader;
	}

	public void onInit() {
	}

	public void onInitialized() {
	}

	public int getProgram() {
		return program;
	}

	protected void setFloat(int location, float floatValue) {
	}

	protected void setPoint(int location, PointF point) {
	}
}
