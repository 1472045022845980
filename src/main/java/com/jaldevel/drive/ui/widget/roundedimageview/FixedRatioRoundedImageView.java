/*
 * Image view with rounded corners whose measured height is set from its width divided by a
 * width-to-height ratio. The ratio is read from layout attributes or set by setRatio.
 */
package com.jaldevel.drive.ui.widget.roundedimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.valnetec.drive.app.R;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView;

/**
 * An image view whose height follows its width at a fixed ratio.
 */
public class FixedRatioRoundedImageView extends RoundedImageView {
    public static final float DEFAULT_ASPECT_RATIO = 1.0f;

    /** The ratio of width to height for the image. */
    private float mRatio = DEFAULT_ASPECT_RATIO;

    /**
     * This constructor reads no attributes, so the ratio stays 1.0.
     */
    public FixedRatioRoundedImageView(Context context) {
        super(context);
    }

    public FixedRatioRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedRatioRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array =
                context.obtainStyledAttributes(attrs, R.styleable.FixedRatioRoundedImageView, defStyle, 0);
        // -1 marks a missing attribute, and any negative value falls back to 1.0 below.
        mRatio = array.getFloat(R.styleable.FixedRatioRoundedImageView_ratio, -1);

        DebugLog.d("RoundedImageView", "mRatio:" + mRatio);
        if (mRatio < 0.0f) {
            mRatio = DEFAULT_ASPECT_RATIO;
        }
        array.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: width 400 with 20 px padding on each side gives 360, and ratio 1.5 gives (int)
        // (240 + 0.5) = 240. The parent's height mode is kept and only the size is replaced.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = (int) (width / mRatio + 0.5f);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, heightMode));
    }

    /**
     * No relayout is requested, so the new ratio takes effect at the next measure pass.
     */
    public void setRatio(float ratio) {
        mRatio = ratio;
    }
}
