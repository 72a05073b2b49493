/*
 * Applies a bulge distortion through a caller-supplied fragment shader, with an optional second
 * centre that has its own aspect ratio. Each setting lives in a Java field and is pushed to a
 * shader uniform. onInit finds the uniform locations after the program is built, and onInitialized
 * re-sends every stored value so ones set earlier take effect. The image's own aspect ratio is not
 * sent as one number but split into separate X and Y factors.
 */
package au.com.brivabex.enhancebooth.android.opengl;

import android.graphics.PointF;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * A filter to apply a bulge distortion to the image, with the option of a
 * second distortion point and separate aspect ratios.
 */
public class MultiBulgeDistortionFilter extends GPUImageFilter {

	/**
	 * Defaults: scale and radius both 0.25, both centres at (0.5, 0.5), the second distortion off
	 * and every aspect ratio 1.
	 */
	private float mScale = 0.25f;
	private float mRadius = 0.25f;
	private PointF mCenter = new PointF(0.5f, 0.5f);
	private PointF mCenter2 = new PointF(0.5f, 0.5f);
	private boolean mSecondDistortion = false;
	private float mAspectRatio = 1f;
	private float mAspectRatio2 = 1f;
	private float mImageAspectRatio = 1f;

	private int mScaleLocation;
	private int mRadiusLocation;
	private int mCenterLocation;
	private int mCenter2Location;
	private int mSecondDistortionLocation;
	private int mAspectRatioLocation;
	private int mAspectRatio2Location;
	private int mImageAspectRatioXLocation;
	private int mImageAspectRatioYLocation;

	public MultiBulgeDistortionFilter(String fragmentShader) {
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
		mScaleLocation = GLES20.glGetUniformLocation(getProgram(), "scale");
		mRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius");
		mCenterLocation = GLES20.glGetUniformLocation(getProgram(), "center");
		mCenter2Location = GLES20.glGetUniformLocation(getProgram(), "center2");
		mSecondDistortionLocation = GLES20.glGetUniformLocation(getProgram(),
				"secondDistortion");
		mAspectRatioLocation = GLES20
				.glGetUniformLocation(getProgram(), "aspectRatio");
		mAspectRatio2Location = GLES20.glGetUniformLocation(getProgram(),
				"aspectRatio2");
		mImageAspectRatioXLocation = GLES20.glGetUniformLocation(getProgram(),
				"imageAspectRatioX");
		mImageAspectRatioYLocation = GLES20.glGetUniformLocation(getProgram(),
				"imageAspectRatioY");
	}

	@Override
	public void onInitialized() {
		super.onInitialized();
		setScale(mScale);
		setRadius(mRadius);
		setCenter(mCenter);
		setCenter2(mCenter2);
		setSecondDistortion(mSecondDistortion);
		setAspectRatio(mAspectRatio);
		setAspectRatio2(mAspectRatio2);
		setImageAspectRatio(mImageAspectRatio);
	}

	public void setImageAspectRatio(float aspectRatio) {
		this.mImageAspectRatio = aspectRatio;

		// Only one axis ever gets a factor below 1: ratio 0.5 sends X 0.5 and Y 1, ratio 2 sends X
		// 1 and Y 0.5, and exactly 1 takes the else branch to give 1 and 1. A ratio of 0 or below
		// stays in the first branch, so the division is never reached with zero.
		if (mImageAspectRatio < 1.0f) {
			setFloat(mImageAspectRatioXLocation, mImageAspectRatio);
			setFloat(mImageAspectRatioYLocation, 1f);
		} else {
			setFloat(mImageAspectRatioXLocation, 1f);
			setFloat(mImageAspectRatioYLocation, 1f / mImageAspectRatio);
		}
	}

	public void setRadius(float radius) {
		this.mRadius = radius;
		setFloat(mRadiusLocation, this.mRadius);
	}

	public void setScale(float scale) {
		this.mScale = scale;
		setFloat(mScaleLocation, this.mScale);
	}

	public void setCenter(PointF center) {
		// The caller's PointF itself is kept, not a copy, and is uploaded only now; changing its x
		// or y later has no effect until a setter is called again.
		this.mCenter = center;
		setPoint(mCenterLocation, this.mCenter);
	}

	public void setCenter2(PointF center) {
		this.mCenter2 = center;
		setPoint(mCenter2Location, this.mCenter2);
	}

	public void setSecondDistortion(boolean secondDistortion) {
		this.mSecondDistortion = secondDistortion;
		// The flag goes to the shader as a float, 1.0 when on and 0.0 when off.
		setFloat(mSecondDistortionLocation, this.mSecondDistortion ? 1.0f : 0f);
	}

	public void setAspectRatio(float aspectRatio) {
		this.mAspectRatio = aspectRatio;
		setFloat(mAspectRatioLocation, this.mAspectRatio);
	}

	public void setAspectRatio2(float aspectRatio) {
		this.mAspectRatio2 = aspectRatio;
		setFloat(mAspectRatio2Location, this.mAspectRatio2);
	}
}
