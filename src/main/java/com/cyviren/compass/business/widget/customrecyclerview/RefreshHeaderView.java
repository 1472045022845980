/*
 * A pull-to-refresh header that inflates a layout holding a Lottie view and reacts to the
 * RefreshTrigger callbacks. onStart loads the composition named by a string resource and plays it.
 * onComplete and onReset rewind it to progress 0. onMove works out a pull ratio against twice the
 * header height and only logs it. setBackground is overridden to do nothing, so backgrounds set
 * through it are dropped.
 */
package com.cyviren.compass.business.widget.customrecyclerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieComposition;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.cyviren.compass.ui.lottie.DynamicHostLottieView;
import com.cyviren.compass.ui.widget.lottie.LottieLoader;
import com.valnetec.drive.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 重写refreshview
 */
public class RefreshHeaderView extends FrameLayout implements RefreshTrigger{
    private static final String TAG = "RefreshHeaderView";

    protected Context mContext;
    protected View mHeadView;
    protected TextView mRefreshTip;
    protected DynamicHostLottieView mLottieAnimationView;
    protected LinearLayout mLayoutlottie;

    private int mHeight;

    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    protected void initView(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // When a root is given, inflate attaches the layout to it and returns that root, so
        // mHeadView is this view itself.
        mHeadView = inflater.inflate(R.layout.item_refresh, this);
        mLayoutlottie = mHeadView.findViewById(R.id.layout_lottie);
        mLottieAnimationView = mHeadView.findViewById(R.id.lottie_animation_view);
        mRefreshTip = mHeadView.findViewById(R.id.refresh_tip_text);


    }

    @Override
    public void setBackground(Drawable background) {

    }

    @Override
    public void onStart(boolean automatic, int headerHeight, int extraHeight) {
        // onMove reads this height. Before the first onStart it is 0, and the float division there
        // gives Infinity (or NaN when moved is 0) instead of throwing.
        mHeight = headerHeight;
        mLottieAnimationView.setImageAssetsFolder("images");
        // Each onStart loads again. The callback then sets the composition, turns on safe mode and
        // plays it; returning null meets the Unit return type from Java.
        LottieLoader.INSTANCE.load(
                getContext().getString(R.string.refresh_lottie), new Function1<LottieComposition, Unit>() {
                    @Override
                    public Unit invoke(LottieComposition lottieComposition) {
                        mLottieAnimationView.setComposition(lottieComposition);
                        mLottieAnimationView.setSafeMode(true);
                        mLottieAnimationView.playAnimation();
                        return null;
                    }
                });
    }

    @Override
    public void onMove(boolean finished, boolean automatic, int moved) {

        // Example: header height 100 and moved 150 give 150 / 200 = 0.75.
        float scale = ((float) moved / (mHeight * 2));
        DebugLog.i(TAG, " scale = " + scale);
        if (scale > 1.0f) {

        } else if (scale == 1.0f) {

        } else {

        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {
        // Progress 0 sends the animation back to its first frame, ready for the next pull.
        mLottieAnimationView.setProgress(0);
    }

    @Override
    public void onReset() {
        mLottieAnimationView.setProgress(0);
    }

    @Override
    public void onRefresh() {

    }
}
