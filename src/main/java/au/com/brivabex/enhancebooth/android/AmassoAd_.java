/*
 * Inflates view_amasso_ad into itself, binds the ad_image view and its click listener, and then
 * runs fadeInImage. The static build methods construct an instance and call onFinishInflate
 * themselves, which runs the same one-time inflation for views made in code.
 */
package au.com.brivabex.enhancebooth.android;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public final class AmassoAd_
    extends AmassoAd
{

    private Context context_;
    /**
     * Makes inflation happen once, because build calls onFinishInflate directly and the framework
     * also calls it after XML inflation.
     */
    private boolean mAlreadyInflated_ = false;

    public AmassoAd_(Context context) {
        super(context);
        init_();
    }

    public AmassoAd_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AmassoAd_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    private void init_() {
        context_ = getContext();
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    private void afterSetContentView_() {
        // image must be bound before fadeInImage runs, since that method dereferences it straight
        // away.
        image = ((ImageView) findViewById(R.id.ad_image));
        {
            View view = findViewById(R.id.ad_image);
            // The listener is attached only when the layout contains the view.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        gotImageClick();
                    }

                }
                );
            }
        }
        // Runs last, so both the image and the click listener are in place before the banner is
        // chosen.
        fadeInImage();
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            inflate(getContext(), R.layout.view_amasso_ad, this);
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    /**
     * A view made in code gets no onFinishInflate call from the framework, so build calls it to
     * inflate and wire the layout.
     */
    public static AmassoAd build(Context context) {
        AmassoAd_ instance = new AmassoAd_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static AmassoAd build(Context context, AttributeSet attrs) {
        AmassoAd_ instance = new AmassoAd_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static AmassoAd build(Context context, AttributeSet attrs, int defStyle) {
        AmassoAd_ instance = new AmassoAd_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

}
