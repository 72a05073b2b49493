/*
 * A banner view that, once its layout is bound, picks one of three banner images and the matching
 * store package, fades the image in, and opens that package in the store when the image is tapped.
 * Annotations bind the image view and the click handler, and inflation is left to the AmassoAd_
 * subclass.
 */
package au.com.brivabex.enhancebooth.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.Random;

@EViewGroup(resName="view_amasso_ad")
public class AmassoAd extends FrameLayout {

	/**
	 * Static, so every banner instance draws from one shared generator.
	 */
	private static final Random random = new Random();

	@ViewById(resName="ad_image")
	protected ImageView image;
	private String adPackage;

	public AmassoAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AmassoAd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AmassoAd(Context context) {
		super(context);
	}

	@AfterViews
	protected void fadeInImage() {
		// Show Lucky 8 half of the time, otherwise the other booth app
		boolean showLucky8 = random.nextBoolean();
		// The first banner comes up on about half of the draws; otherwise the app's own enhance
		// type decides, ENHANCE getting the second banner and any other type the third.
		if (showLucky8) {
			image.setImageResource(R.drawable.banner_l8s);
			// adPackage is set only here, so a click before this method runs would pass null to
			// startPlayStore.
			adPackage = getResources().getString(R.string.lucky8_package);
		} else if (Utility.getEnhanceType(getContext()) == Utility.EnhanceType.ENHANCE) {
			image.setImageResource(R.drawable.banner_leanbooth);
			adPackage = getResources().getString(R.string.leanbooth_free_package);
		} else {
			image.setImageResource(R.drawable.banner_enhancebooth);
			adPackage = getResources().getString(R.string.enhancebooth_free_package);
		}
		image.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_ad));
	}

	/**
	 * Opens whichever package fadeInImage picked for the banner currently shown.
	 */
	@Click(resName="ad_image")
	protected void gotImageClick() {
		Utility.startPlayStore(getContext(), adPackage);
	}
}
