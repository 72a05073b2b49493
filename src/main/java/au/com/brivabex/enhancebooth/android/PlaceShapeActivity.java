/*
 * Lets the user place one or two shape overlays, a circle or an oval, on a photo, drag and resize
 * them, and then pass their positions on as fractions of the displayed image. start() builds the
 * intent with the image URI and the enhance-more flag. setupUi wires the touch handlers and puts
 * both shapes at their starting spots, onStart decodes the bitmap and onStop recycles it. Each
 * shape button appends a Sizer to sizerList, whose size drives which overlays show and which
 * buttons work; entry 0 belongs to shapeOne and entry 1 to shapeTwo. The seek bar scales the
 * overlays, and Next turns their on-screen geometry into a UserInfo for ResizeActivity.
 */
package au.com.brivabex.enhancebooth.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import au.com.brivabex.enhancebooth.android.UserInfo.EnhanceType;
import au.com.brivabex.enhancebooth.android.UserInfo.Sizer;

import com.bugsense.trace.BugSenseHandler;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.SeekBarProgressChange;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.ArrayList;

@EActivity(resName = "activity_place_shape")
public class PlaceShapeActivity extends Activity {

    private static final String IS_ENHANCE_MORE = "EnhanceMore";
    /**
     * Offset added to the seek bar progress before scaling, so progress 0 still gives a nonzero
     * size: (0 + 30) / 100 * 2 = 0.6.
     */
    private static final int SEEK_SIZE = 30;
    /**
     * Multiplier applied after the offset; progress 20 gives (20 + 30) / 100 * 2 = 1.0, the
     * drawable's intrinsic size.
     */
    private static final float SCALE_FACTOR = 2.0f;

    @ViewById(resName="mySeekBar")
    protected SeekBar mSeekBar;

    @ViewById(resName="shapeOne")
    protected ImageView shapeOne;

    @ViewById(resName="shapeTwo")
    protected ImageView shapeTwo;

    @ViewById(resName="btnSliderMinus")
    protected ImageButton btnSliderMinus;

    @ViewById(resName="btnSliderPlus")
    protected ImageButton btnSliderPlus;

    @ViewById(resName="ivPlaceImage")
    protected ImageView ivImage;

    @ViewById(resName="btnNext")
    protected Button btnNext;

    @Extra(IS_ENHANCE_MORE)
    protected boolean isEnhanceMore;

    /**
     * Holds the shapes the user has chosen, in the order they were added, with at most two
     * entries. Index 0 drives shapeOne and index 1 drives shapeTwo. Only the type is read back
     * from these entries when the result is built.
     */
    private ArrayList<Sizer> sizerList = new ArrayList<Sizer>();

    private int windowWidth;
    private int windowHeight;

    private final static String TAG  = "enhancebooth";

    private Bitmap  ivBitmap;
    private Uri     imageUri;

    // This value is the bitmap in ImageView is the same dimensions as our displayed image which might not be the original image size.
    private Point   originalImageSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the crash-reporting session before any of the BugSense events sent later in this
        // screen.
        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
    }

    @AfterViews
    protected void setupUi () {

        BugSenseHandler.sendEvent ("Reached place shape activty");
        this.imageUri = getIntent().getData();

        final MyPreferences prefs = new MyPreferences (this);
        // The first-run hint is shown only once. The flag is saved right after show() as well as
        // in the OK handler, so closing the dialog any other way still counts as seen.
        if (prefs.seenPlaceShape() == false) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getResources().getString(R.string.place_shape_text));
            alertDialog.setMessage(getResources().getString(R.string.place_finger_text));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            prefs.setPlaceShapeSeen();
                        }
                    });
            alertDialog.show();
            prefs.setPlaceShapeSeen();
        }

        Display display =  this.getWindowManager().getDefaultDisplay();

        Point displaySize = Utility.getDisplaySize(display);
        this.windowWidth = displaySize.x;
        this.windowHeight = displaySize.y;

        shapeOne.setVisibility(View.INVISIBLE);
        shapeTwo.setVisibility(View.INVISIBLE);

        // The touch point is turned into parent coordinates by adding the view's left and top, so
        // moving the view does not shift the reference point between events. Both listeners write
        // the shared lastX and lastY on every event, including ACTION_DOWN, so the first MOVE is
        // measured from where the finger came down.
        shapeOne.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) (event.getX() + shapeOne.getLeft());
                int y = (int) (event.getY() + shapeOne.getTop());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Dragging is ignored until a sizer exists for this overlay.
                        if(sizerList.size() > 0)
                            moveShape(x,y,shapeOne,sizerList.get(0));
                        break;
                }
                lastX = x;
                lastY = y;
                return true;
            }
        });

        shapeTwo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) (event.getX() + shapeTwo.getLeft());
                int y = (int) (event.getY() + shapeTwo.getTop());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if(sizerList.size() > 1)
                            moveShape(x,y,shapeTwo,sizerList.get(1));
                        break;
                }
                lastX = x;
                lastY = y;
                return true;
            }
        });

        // Places the two overlays side by side, 140 pixels apart horizontally (offsets of -60 and
        // +80 from a third of the width), at the same height.
        int width = this.windowWidth;
        int height = this.windowHeight;
        AbsoluteLayout.LayoutParams params1 = new AbsoluteLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,(int)(width*0.33)-60, (height / 2) - 127);
        shapeOne.setLayoutParams(params1);

        AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,(int)(width*0.33)+80, (height / 2) - 127);
        shapeTwo.setLayoutParams(params2);

        // With sizerList still empty, this hides both overlays and disables Next, the size buttons
        // and the seek bar.
        this.updateButtonState();
    }

    @Override
    protected void onStart () {
        super.onStart();

        // The bitmap is decoded on every start because onStop recycles it. If decoding fails, an
        // error dialog is shown and originalImageSize is not updated.
        this.ivBitmap = Utility.decodeBitmapFromUri(this, this.imageUri);
        if (this.ivBitmap == null) {
            Utility.createErrorDialogImage(this);
        } else {
            this.ivImage.setImageBitmap(this.ivBitmap);
            this.originalImageSize = new Point(this.ivBitmap.getWidth(), this.ivBitmap.getHeight());

        }
    }
    @Override
    protected void onStop () {
        super.onStop();

        // Clears the image view before recycling, so the view never keeps a reference to a
        // recycled bitmap.
        this.ivImage.setImageBitmap(null);
        if (this.ivBitmap != null) {
            this.ivBitmap.recycle();
            this.ivBitmap = null;
        }
    }

    @Click(resName="place_shape_info")
    protected void infoClicked () {
        new AlertDialog.Builder(this).setMessage(R.string.place_shape_info)
                .setTitle(R.string.place_shape_info_title)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                })
        .show();
    }

    /**
     * Also runs when setProgress is called from the plus and minus buttons or after a shape is
     * added, so every path that changes size goes through here. A single factor is used for both
     * overlays.
     */
    @SeekBarProgressChange(resName="mySeekBar")
    protected void reSizeOverlays(int seekSize) {
        float factor = (float) (seekSize + SEEK_SIZE) / 100 * SCALE_FACTOR;
        if(this.sizerList.size() > 0) {
            resizeShape(shapeOne, this.sizerList.get(0), factor);
            if (this.sizerList.size() > 1)
                resizeShape(shapeTwo, this.sizerList.get(1), factor);
        }
    }

    /**
     * Resizes the overlay while keeping its centre fixed. For example, if the width goes from 100
     * to 80, deltaWidth is 20 and left moves right by 10. The bottom padding is left out of the
     * height used for scaling and added back to the layout height. Only the width is multiplied by
     * the sizer's aspect ratio.
     */
    private void resizeShape(ImageView shape, Sizer sizer, float factor) {
        int oldHeight = (shape.getHeight() - shape.getPaddingBottom());
        int oldWidth = shape.getWidth();

        int shapeHeight = (int)(shape.getDrawable().getIntrinsicHeight() * factor);
        int shapeWidth = (int)(shape.getDrawable().getIntrinsicWidth() * factor);

        shapeWidth = (int)(shapeWidth * sizer.getAspectRatio());


        int deltaHeight = oldHeight - shapeHeight;
        int deltaWidth = oldWidth - shapeWidth;

        int heightForAbsolute = shapeHeight + shape.getPaddingBottom();
        int leftShape = shape.getLeft() + deltaWidth/2;
        int topShape = shape.getTop() + deltaHeight/2;

        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                shapeWidth, heightForAbsolute, leftShape, topShape);
        shape.setLayoutParams(params);
    }

    /**
     * Last touch position in parent coordinates. It is shared by both overlays' touch listeners.
     */
    private int lastX, lastY;

    /**
     * Moves the shape by the finger's travel since the last event while keeping its size. For
     * example, with lastX 200 and x 215, dX is -15, so left grows by 15. The width and height come
     * from the current layout params, which resizeShape sets when a shape is added.
     */
    private void moveShape(int x, int y, View shape, Sizer sizer) {
        int dX = lastX - x;
        int dY = lastY - y;

        int leftShape = shape.getLeft() - dX;
        int topShape = shape.getTop() - dY;

        int shapeWidth = shape.getLayoutParams().width;
        int shapeHeight = shape.getLayoutParams().height;

        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                shapeWidth, shapeHeight, leftShape, topShape);
        shape.setLayoutParams(params);
    }

    @Click(resName="btnSliderMinus")
    protected void minusClicked() {
        // SeekBar clamps the value to its range, and the change reaches reSizeOverlays through the
        // progress-change binding.
        mSeekBar.setProgress(mSeekBar.getProgress() - 1);
    }

    @Click(resName="btnSliderPlus")
    protected void plusClicked() {
        mSeekBar.setProgress(mSeekBar.getProgress() + 1);
    }

    /**
     * Each press takes away the most recently added shape. With no shapes left, the screen closes.
     * The shape buttons are enabled again first, because having two shapes disables them.
     */
    @Click(resName="btnBack")
    protected void backClicked() {

        Utility.enableToolbarButton((Button)findViewById(R.id.btnRound), R.drawable.ic_action_circle);
        Utility.enableToolbarButton((Button)findViewById(R.id.btnTeardrop), R.drawable.ic_action_oval);

        if(this.sizerList.size() == 2) {		//Deselect one shape
            this.sizerList.remove(sizerList.get(1));
            this.updateButtonState();
        } else if(this.sizerList.size() == 1){	//Deselect other shape
            this.sizerList.remove(sizerList.get(0));
            this.updateButtonState();
        } else {
            finish();
        }
    }

    @Click(resName="btnTeardrop")
    protected void teardropClicked() {

        // In the free version, adding a shape while enhance-more is set shows the upgrade alert
        // and adds nothing.
        if (Utility.isFreeVersion(this) && this.isEnhanceMore) {
            Utility.showFreeVersionAlert (this, true);
        } else {
            Sizer  newSizer = new Sizer (0.0f, 0.0f, EnhanceType.OVAL);
            sizerList.add(newSizer);
            updateButtonState();

            // Gives the new overlay its size from the current slider value at once.
            reSizeOverlays(mSeekBar.getProgress());
        }
    }

    @Click(resName="btnRound")
    protected void roundClicked() {

        if (Utility.isFreeVersion(this) && this.isEnhanceMore) {
            Utility.showFreeVersionAlert (this, true);
        } else {
            Sizer  newSizer = new Sizer (0.0f, 0.0f, EnhanceType.CIRCLE);
            sizerList.add(newSizer);
            updateButtonState();

            reSizeOverlays(mSeekBar.getProgress());
        }
    }

    @Click(resName="btnNext")
    protected void nextClicked() {

        // Next does nothing until at least one shape has been placed.
        if (this.sizerList.size() > 0) {
            startActivity(ResizeActivity.start(this, this.imageUri, this.createUserInfo()));
        }
    }

    /**
     * Sets the controls for 0, 1 or 2 shapes. With two, both shape buttons are disabled, which
     * caps sizerList at two entries. With one, shapeTwo stays hidden.
     */
    private void updateButtonState () {
        if(sizerList.size() == 2) {
            Utility.enableToolbarButton(btnNext, R.drawable.ic_action_next);
            Utility.disableToolbarButton((Button) findViewById(R.id.btnRound), R.drawable.ic_action_circle);
            Utility.disableToolbarButton((Button) findViewById(R.id.btnTeardrop), R.drawable.ic_action_oval);
            Utility.enableToolbarButton(btnSliderMinus, R.drawable.ic_action_smaller);
            Utility.enableToolbarButton(btnSliderPlus, R.drawable.ic_action_larger);
            mSeekBar.setEnabled(true);
            shapeTwo.setVisibility(View.VISIBLE);
            shapeOne.setVisibility(View.VISIBLE);
        } else if(sizerList.size() == 1) {
            Utility.enableToolbarButton(btnNext, R.drawable.ic_action_next);
            Utility.enableToolbarButton((Button)findViewById(R.id.btnRound), R.drawable.ic_action_circle);
            Utility.enableToolbarButton((Button) findViewById(R.id.btnTeardrop), R.drawable.ic_action_oval);
            Utility.enableToolbarButton(btnSliderMinus, R.drawable.ic_action_smaller);
            Utility.enableToolbarButton(btnSliderPlus, R.drawable.ic_action_larger);
            mSeekBar.setEnabled(true);
            shapeTwo.setVisibility(View.INVISIBLE);
            shapeOne.setVisibility(View.VISIBLE);
        } else if (sizerList.isEmpty() == true) {
            Utility.disableToolbarButton(btnNext, R.drawable.ic_action_next);
            Utility.enableToolbarButton((Button) findViewById(R.id.btnRound), R.drawable.ic_action_circle);
            Utility.enableToolbarButton((Button) findViewById(R.id.btnTeardrop), R.drawable.ic_action_oval);
            Utility.disableToolbarButton(btnSliderMinus, R.drawable.ic_action_smaller);
            Utility.disableToolbarButton(btnSliderPlus, R.drawable.ic_action_larger);
            mSeekBar.setEnabled(false);
            shapeTwo.setVisibility(View.INVISIBLE);
            shapeOne.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Returns the overlay's centre as a fraction of the drawn image, where the image is assumed to
     * be fitted and centred in ivImage. It needs a decoded bitmap and a laid-out ivImage. For
     * example, a 4000x3000 image (ratio 1.33) in a 1000x1000 view (ratio 1.0) is drawn 1000x750
     * with drawTop 125. A centre at (500, 500) then gives (500/1000, 375/750) = (0.5, 0.5).
     */
    private PointF  calcPositionInImage (ImageView shape) {
        float            ivRatio = (float)this.originalImageSize.x/this.originalImageSize.y;
        int             drawTop, drawLeft, drawWidth, drawHeight;

        int             viewWidth = ivImage.getWidth();
        int             viewHeight = ivImage.getHeight();

        // Determine the size of a displayed image that has a specified ratios.
        double          viewRatio = (float)ivImage.getWidth()/ivImage.getHeight();

        // An image wider than the view fills its width and is letterboxed top and bottom.
        // Otherwise it fills the height and is centred horizontally.
        if (ivRatio > viewRatio) {
            drawLeft = 0;
            drawHeight = (int) ((viewRatio/ivRatio) * ivImage.getHeight());
            drawTop = (viewHeight - drawHeight)/2;
            drawWidth = ivImage.getWidth();
        } else {
            drawTop = 0;
            drawWidth = (int)((ivRatio/viewRatio) * ivImage.getWidth());
            drawLeft = (viewWidth - drawWidth)/2;
            drawHeight = ivImage.getHeight();
        }

        // The vertical centre leaves out the bottom padding, the same way resizeShape does, so it
        // matches the visible shape.
        PointF    center = new PointF (shape.getLeft() + shape.getWidth()/2.0f, shape.getTop() + (shape.getHeight() - shape.getPaddingBottom())/2.0f);
        int                 xNorm = (int)(center.x  -  drawLeft);
        int                 yNorm = (int)(center.y - drawTop);
        float               xPercent = xNorm/(float)drawWidth;
        float               yPercent = yNorm/(float)drawHeight;

        return new PointF (xPercent, yPercent);
    }

    /**
     * Returns half the overlay's visible height as a fraction of the drawn image's longer side.
     * For example, a 1000x750 drawn image and a 220-pixel overlay with 20 pixels of bottom padding
     * give 100 / 1000 = 0.1. The drawn size is found with the same fit rule as
     * calcPositionInImage.
     */
    private float   calcSizerRadius (ImageView shape) {
        float            ivRatio = (float)this.originalImageSize.x/this.originalImageSize.y;
        int             drawWidth, drawHeight;


        // Determine the size of a displayed image that has a specified ratios.
        double          viewRatio = (float)ivImage.getWidth()/ivImage.getHeight();

        if (ivRatio > viewRatio) {
            drawHeight = (int) ((viewRatio/ivRatio) * ivImage.getHeight());
            drawWidth = ivImage.getWidth();
        } else {
            drawWidth = (int)((ivRatio/viewRatio) * ivImage.getWidth());
            drawHeight = ivImage.getHeight();
        }

        // Size of the image computed on longer dimension
        int             imageSize = (drawHeight > drawWidth) ? drawHeight : drawWidth;

        // Radius of control is half height, relative to the longest side of the image.
        float          controlSize = (shape.getHeight() - shape.getPaddingBottom())/2.0f;

        return controlSize/imageSize;
    }

    /**
     * Only called from nextClicked, so sizerList has at least one entry. The radius is measured
     * from shapeOne alone and stored once for the whole UserInfo; both overlays get the same scale
     * factor in reSizeOverlays.
     */
    private     UserInfo    createUserInfo () {
        UserInfo        userInfo = new UserInfo();

        float           radius = this.calcSizerRadius(this.shapeOne);
        userInfo.setRadius(radius);

        Log.i (TAG, "Radius is " + radius);
        PointF        sizerRelativeCenter = this.calcPositionInImage(this.shapeOne);
        // New Sizers are built with the normalised centre and the chosen type, instead of passing
        // on the placeholder 0,0 entries from sizerList.
        Sizer         newSizer = new Sizer (sizerRelativeCenter.x, sizerRelativeCenter.y, this.sizerList.get(0).type);
        userInfo.addSizer(newSizer);
        if (this.sizerList.size() > 1) {
            sizerRelativeCenter = this.calcPositionInImage(this.shapeTwo);
            newSizer = new UserInfo.Sizer (sizerRelativeCenter.x, sizerRelativeCenter.y, this.sizerList.get(1).type);
            userInfo.addSizer(newSizer);
        }
        return userInfo;
    }

    /**
     * Targets the generated PlaceShapeActivity_ subclass, which performs the view and extra
     * injection the annotations declare.
     */
    public static Intent start(Context context, Uri image, boolean isEnhanceMore) {
        Intent placeShapeIntent = new Intent(context, PlaceShapeActivity_.class);
        placeShapeIntent.setData(image);
        placeShapeIntent.putExtra(IS_ENHANCE_MORE, isEnhanceMore);
        return placeShapeIntent;
    }
}
