/*
 * Runs a caller-supplied fragment shader for a dot-matrix effect over a pass-through vertex shader
 * that forwards position and texture coordinate. Three float uniforms, aspectRatio,
 * fractionalWidthOfPixel and dotScaling, are kept as Java fields and pushed to the shader. onInit
 * looks up their locations once the program exists, and onInitialized uploads the stored values,
 * so settings made before the filter is ready still reach the shader.
 */
package au.com.brivabex.enhancebooth.android.opengl;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * A filter to convert an image into a dot matrix
 */
public class DotFilter extends GPUImageFilter {

	private float mAspectRatio = 1.0f;
	private float mFractionalWidthOfPixel = 0.01f;
	private float mDotScaling = 1f;

	private int mAspectRatioLocation;
	private int mFractionalWidthOfPixelLocation;
	private int mDotScalingLocation;

	public DotFilter(String fragmentShader) {
		// The fragment shader must read the varying textureCoordinate declared here; a uniform
		// name it lacks gives location -1, which GL ignores when set.
		super(
				"attribute vec4 position;\n"
						+ "attribute vec4 inputTextureCoordinate;\n"
						+ " \n"
						+ "varying vec2 textureCoordinate;\n"
						+ " \n"
						+ "void main()\n"
						+ "{\n"
						+ "    gl_Position = position;\n"
						+ "    textureCoordinate = inputTextureCoordinate.xy;\n"
						+ "}", fragmentShader);
	}

	@Override
	public void onInit() {
		super.onInit();
		mAspectRatioLocation = GLES20.glGetUniformLocation(getProgram(),
				"aspectRatio");
		mFractionalWidthOfPixelLocation = GLES20.glGetUniformLocation(
				getProgram(), "fractionalWidthOfPixel");
		mDotScalingLocation = GLES20.glGetUniformLocation(getProgram(),
				"dotScaling");
	}

	@Override
	public void onInitialized() {
		super.onInitialized();
		setAspectRatio(mAspectRatio);
		setDotScaling(mDotScaling);
		setFractionalWidthOfPixel(mFractionalWidthOfPixel);
	}

	public void setAspectRatio(float aspectRatio) {
		this.mAspectRatio = aspectRatio;
		setFloat(mAspectRatioLocation, this.mAspectRatio);
	}

	public void setFractionalWidthOfPixel(float fractionalWidthOfPixel) {
		this.mFractionalWidthOfPixel = fractionalWidthOfPixel;
		setFloat(mFractionalWidthOfPixelLocation, this.mFractionalWidthOfPixel);
	}

	public void setDotScaling(float dotScaling) {
		this.mDotScaling = dotScaling;
		setFloat(mDotScalingLocation, this.mDotScaling);
	}
}
