package au.com.brivabex.enhancebooth.android.opengl;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * A filter that draws dark edge lines over colours quantised to a few levels
 */
public class ToonFilter extends GPUImageFilter {

	private float mThreshold = 0.2f;
	private float mQuantizationLevels = 10f;
	private float mTexelWidth = 1f / 512;
	private float mTexelHeight = 1f / 512;

	private int mThresholdLocation;
	private int mQuantizationLevelsLocation;
	private int mTexelWidthLocation;
	private int mTexelHeightLocation;

	public ToonFilter(String fragmentShader) {
		// The vertex shader passes texture coordinates through unchanged, as in DotFilter.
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
		// These names must match the uniforms declared in toon_fs.
		mThresholdLocation = GLES20.glGetUniformLocation(getProgram(), "threshold");
		mQuantizationLevelsLocation = GLES20.glGetUniformLocation(getProgram(),
				"quantizationLevels");
		mTexelWidthLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
		mTexelHeightLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
	}

	@Override
	public void onInitialized() {
		super.onInitialized();
		// Replays the stored values once the uniform locations from onInit are known.
		setThreshold(mThreshold);
		setQuantizationLevels(mQuantizationLevels);
		setTexelWidth(mTexelWidth);
		setTexelHeight(mTexelHeight);
	}

	public void setThreshold(float threshold) {
		this.mThreshold = threshold;
		setFloat(mThresholdLocation, this.mThreshold);
	}

	public void setQuantizationLevels(float quantizationLevels) {
		this.mQuantizationLevels = quantizationLevels;
		setFloat(mQuantizationLevelsLocation, this.mQuantizationLevels);
	}

	public void setTexelWidth(float texelWidth) {
		this.mTexelWidth = texelWidth;
		setFloat(mTexelWidthLocation, this.mTexelWidth);
	}

	public void setTexelHeight(float texelHeight) {
		this.mTexelHeight = texelHeight;
		setFloat(mTexelHeightLocation, this.mTexelHeight);
	}
}
