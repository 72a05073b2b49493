/*
 * Runs a screen where the user tunes a bulge distortion over one or two regions of a photo and
 * then saves the result. onStart builds a MultiBulgeDistortionFilter from a fragment shader and
 * reapplies the saved strength and vertical offset. The plus/minus buttons step the strength
 * `plus` between minSize and maxSize, and the up/down buttons move the offset between three
 * positions; each change goes through distortImage, which sets the filter and asks for a rerender.
 * Next and enhance-more render the filtered bitmap and give it to a SaveUpdatedImageTask that
 * opens the following screen, and onStop cancels any pending task.
 */
package au.com.brivabex.enhancebooth.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageButton;

import au.com.brivabex.enhancebooth.android.async.SaveUpdatedImageTask;
import au.com.brivabex.enhancebooth.android.opengl.MultiBulgeDistortionFilter;

import com.bugsense.trace.BugSenseHandler;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.InstanceState;

@EActivity(resName = "activity_resize")
public class ResizeActivity extends AbstractGPUImageFilterActivity<MultiBulgeDistortionFilter> {

    private static final String EXTRA_USER_INFO = "UserInfo";
    /**
     * Each up or down step moves the centres by the radius divided by this; a radius of 0.2 gives
     * a shift of 0.05.
     */
    private static final float MOVE_FRACTION = 4f;
    /**
     * Starting at 1, about five steps reach the default maxSize of 2.6666667.
     */
    private static final float ENHANCE_STEP_SIZE = 1f / 3;
    /**
     * distortImage sets the filter scale to (plus - 1) * 0.12, so plus 1 gives scale 0 and plus
     * 2.6666667 gives about 0.2.
     */
    private static final float SCALE_SIZE = 0.12f;

    private SaveUpdatedImageTask saveTask;

    @Extra(EXTRA_USER_INFO)
    protected UserInfo userInfo;
    /**
     * The default range 1..2.6666667 only enlarges; onCreate swaps it to -1..1 for the LEAN type,
     * giving scales from -0.24 to 0.
     */
    private float maxSize = 2.6666667f;
    private float minSize = 1f;

    /**
     * Current strength, kept across recreation so onStart can redraw the same result; 1 means no
     * distortion.
     */
    @InstanceState
    protected float plus = 1;
    /**
     * Vertical offset added to every sizer's percentageY; it only changes in quarter-radius steps.
     */
    @InstanceState
    protected double yAx = 0.0;
    /**
     * Position of the vertical offset: -1 after moving down, 1 after moving up, 0 in the middle,
     * so at most one step either way.
     */
    @InstanceState
    protected int upDownValue = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
        BugSenseHandler.sendEvent("Reached resize activty");

        // The LEAN range has to be set here, before onStart clamps the buttons against it.
        if (Utility.getEnhanceType(this) == Utility.EnhanceType.LEAN) {
            minSize = -1;
            maxSize = 1;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancelling with false lets work already running finish; closeDialog and the null reset
        // keep the loading dialog from outliving the screen.
        if (saveTask != null) {
            saveTask.cancel(false);
            saveTask.closeDialog();
            saveTask = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.i(
            "enhancebooth",
            "Image size is " + originalBitmap.getWidth() + " x "
                + originalBitmap.getHeight() + " aspect ratio is "
                + (float) originalBitmap.getWidth()
                / originalBitmap.getHeight());

        MultiBulgeDistortionFilter bulgeFilter = new MultiBulgeDistortionFilter(getFragmentShader(R.raw.enhance_fs));


        // The width/height ratio of the source image, e.g. 1200 x 1600 gives 0.75.
        bulgeFilter.setImageAspectRatio((float) originalBitmap.getWidth()
            / originalBitmap.getHeight());

        setFilter(bulgeFilter);
        // Reapplies the restored plus and yAx so a recreated screen shows the same distortion.
        distortImage(plus, (float) yAx);

        // Restores the disabled state of whichever strength button sits at its limit; only one
        // can, since minSize is below maxSize.
        if (plus <= minSize) {
            Utility.disableToolbarButton((ImageButton) findViewById(R.id.btn_minus), R.drawable.ic_action_smaller);
        } else if (plus >= maxSize) {
            Utility.disableToolbarButton((ImageButton) findViewById(R.id.btn_plus), R.drawable.ic_action_larger);
        }

        // Does the same for the up/down buttons from the restored offset position.
        if (upDownValue == 1) {
            Utility.disableToolbarButton((ImageButton) findViewById(R.id.btn_up), R.drawable.ic_action_up);
        } else if (upDownValue == -1) {
            Utility.disableToolbarButton((ImageButton) findViewById(R.id.btn_down), R.drawable.ic_action_down);
        }

    }

    @Override
    ViewGroup findSurfaceViewParent() {
        return (ViewGroup) findViewById(R.id.resize_surface_view_container);
    }

    @Click(resName = "resize_info")
    protected void infoClicked() {
        new AlertDialog.Builder(ResizeActivity.this)
            .setMessage(R.string.resize_info)
            .setTitle(R.string.resize_info_title).setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    @Click(resName = "btnBack")
    protected void backClicked() {
        finish();
    }

    @Click(resName = "btnNext")
    protected void nextClicked() {

        // The dialog is created before rendering, so the failure branch must dismiss it itself; on
        // success the save task takes it over.
        final Dialog loadingDialog = Utility.createLoadingDialog(this, R.string.enhancing);

        Bitmap toSave = saveResults(imageFilter);
        if (toSave == null) {
            // error occurred trying to enhance the image
            loadingDialog.dismiss();
            Utility.createErrorDialog(this, "Error enhancing image", R.string.enhancing_error);
        } else {
            // Only the free version gets a watermark on this final save.
            boolean addWatermark = Utility.isFreeVersion(this);
            saveTask = new SaveUpdatedImageTask(this, toSave, imageUri,
                loadingDialog, addWatermark) {
                @Override
                public Intent startNextActivity(Activity parent, Uri result, Uri input) {
                    return ImageCompleteActivity.start(parent, result, result);
                }
            };
            saveTask.execute();
        }
    }

    @Click(resName = "resize_enhance_more_button")
    protected void enhanceMore() {
        final Dialog loadingDialog = Utility.createLoadingDialog(this, R.string.enhancing);
        Bitmap toSave = saveResults(imageFilter);
        if (toSave == null) {
            // error occurred trying to enhance the image
            loadingDialog.dismiss();
            Utility.createErrorDialog(this, "Error enhancing image", R.string.enhancing_error);
        } else {
            // Unlike nextClicked, no watermark is ever added here, and the saved image is sent
            // back to PlaceShapeActivity.
            saveTask = new SaveUpdatedImageTask(this, toSave, imageUri,
                loadingDialog, false) {
                @Override
                public Intent startNextActivity(Activity parent, Uri result, Uri input) {
                    return PlaceShapeActivity.start(parent, result, true);
                }
            };
            // start saving the image
            saveTask.execute();

        }
    }

    @Click(resName = "btnPlus")
    public void plusClicked() {
        // Any press of plus leaves room to go smaller, so minus is always re-enabled first.
        Utility.enableToolbarButton((ImageButton) findViewById(R.id.btn_minus), R.drawable.ic_action_smaller);
        // When plus is already at or above the limit, the press changes nothing and only disables
        // the button.
        if (plus < maxSize) {
            plus = plus + ENHANCE_STEP_SIZE;
            distortImage(plus, (float) yAx);
            if (plus >= maxSize) {
                Utility.disableToolbarButton((ImageButton) findViewById(R.id.btn_plus), R.drawable.ic_action_larger);
            }
        } else {
            Utility.disableToolbarButton((ImageButton) findViewById(R.id.btn_plus), R.drawable.ic_action_larger);
        }
    }

    @Click(resName = "btnMinus")
    public void minusClicked() {
        // Mirrors plusClicked: plus is re-enabled, and plus drops by one step only while above
        // minSize.
        Utility.enableToolbarButton((ImageButton) findViewById(R.id.btn_plus), R.drawable.ic_action_larger);
        if (plus > minSize) {
            plus = plus - ENHANCE_STEP_SIZE;
            distortImage(plus, (float) yAx);
            if (plus <= minSize) {
                Utility.disableToolbarButton((ImageButton) findViewById(R.id.btn_minus), R.drawable.ic_action_smaller);
            }
        } else {
            Utility.disableToolbarButton((ImageButton) findViewById(R.id.btn_minus), R.drawable.ic_action_smaller);
        }
    }

    @Click(resName = "btnDown")
    public void downClicked() {

        Utility.enableToolbarButton((ImageButton) findViewById(R.id.btn_up), R.drawable.ic_action_up);
        // From the middle, down raises yAx by a quarter radius and then disables down; from the up
        // position it returns yAx to the middle; from the down position it does nothing.
        if (upDownValue == 0) {
            upDownValue = -1;
            yAx += userInfo
                .getRadius() / MOVE_FRACTION;
            distortImage(plus, (float) yAx);
            if (upDownValue == -1) {
                Utility.disableToolbarButton((ImageButton) findViewById(R.id.btn_down), R.drawable.ic_action_down);
            }
        } else if (upDownValue == 1) {
            yAx += userInfo
                .getRadius() / MOVE_FRACTION;
            distortImage(plus, (float) yAx);
            upDownValue = 0;
        }
    }

    @Click(resName = "btnUp")
    public void upClicked() {
        Utility.enableToolbarButton((ImageButton) findViewById(R.id.btn_down), R.drawable.ic_action_down);
        // From the middle, up lowers yAx by a quarter radius and disables up; from the down
        // position it brings yAx back to the middle.
        if (upDownValue == 0) {
            upDownValue = 1;
            yAx -= userInfo
                .getRadius() / MOVE_FRACTION;
            distortImage(plus, (float) yAx);
            if (upDownValue == 1) {
                Utility.disableToolbarButton((ImageButton) findViewById(R.id.btn_up), R.drawable.ic_action_up);
            }
        } else if (upDownValue == -1) {
            yAx -= userInfo
                .getRadius() / MOVE_FRACTION;
            upDownValue = 0;
            distortImage(plus, (float) yAx);
        }
    }

    /**
     * Pushes every parameter to the filter on each call, so callers need only update plus or yAx
     * first. The sizer list must hold at least one entry. Both centres share one radius and one
     * scale and move by the same yAxis.
     */
    private void distortImage(float plus, float yAxis) {
        imageFilter.setRadius(userInfo.getRadius());
        imageFilter.setScale((plus - 1) * SCALE_SIZE);
        UserInfo.Sizer sizer = userInfo.getSizerList().get(0);
        imageFilter.setAspectRatio(sizer.getAspectRatio());
        imageFilter.setCenter(new PointF(sizer.percentageX,
            sizer.percentageY + yAxis));

        // A second sizer turns on the second bulge; any entries after the second are ignored.
        if (userInfo.getSizerList().size() > 1) {
            imageFilter.setSecondDistortion(true);
            UserInfo.Sizer sizer2 = userInfo.getSizerList().get(1);
            imageFilter.setAspectRatio2(sizer2.getAspectRatio());
            imageFilter.setCenter2(new PointF(sizer2.percentageX,
                sizer2.percentageY + yAxis));
        } else {
            imageFilter.setSecondDistortion(false);
        }

        requestRerender();
    }

    public static Intent start(Context parent, Uri photoUri,
                               UserInfo userInfo) {

        Intent resizeIntent = new Intent(parent,
            ResizeActivity_.class);
        resizeIntent.setData(photoUri);
        resizeIntent.putExtra(EXTRA_USER_INFO, userInfo);
        return resizeIntent;
    }



}
