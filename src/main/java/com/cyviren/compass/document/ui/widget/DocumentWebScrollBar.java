package com.cyviren.compass.document.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.cyviren.compass.document.statistics.DocumentOpenStats;

/**
 * A fast-scroll bar along the right edge of a document web view: its thumb shows where the page
 * is, and dragging the thumb scrolls the page (reported as a slide-mode seek).
 */
public class DocumentWebScrollBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mThumb = new RectF();
    private final int mThumbHeight;
    private DocumentWebView mWebView;
    private DocumentOpenStats mStaticUtils;
    private int mOffset;
    private int mRange;
    private int mExtent;
    private boolean mDragging;

    public DocumentWebScrollBar(Context context) {
        super(context);
        mPaint.setColor(Color.argb(0x99, 0x66, 0x66, 0x66));
        mThumbHeight = DeviceInfoUtils.dip2px(context, 40f);
        setVisibility(GONE);
    }

    /** Adds the bar to the web view's container, along its right edge. */
    public void setupLayout(RelativeLayout container) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DeviceInfoUtils.dip2px(getContext(), 16f), RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.addView(this, params);
    }

    public void setStaticUtils(DocumentOpenStats staticUtils) {
        mStaticUtils = staticUtils;
    }

    void attach(DocumentWebView webView) {
        mWebView = webView;
    }

    /** The page scrolled: offset, whole height and visible height in the web view's units. */
    void update(int offset, int range, int extent) {
        mOffset = offset;
        mRange = range;
        mExtent = extent;
        setVisibility(range > extent ? VISIBLE : GONE);
        invalidate();
    }

    private float thumbTop() {
        int scrollable = mRange - mExtent;
        if (scrollable <= 0) {
            return 0;
        }
        return (getHeight() - mThumbHeight) * (float) mOffset / scrollable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = thumbTop();
        float inset = getWidth() / 4f;
        mThumb.set(inset, top, getWidth() - inset, top + mThumbHeight);
        canvas.drawRoundRect(mThumb, inset, inset, mPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float top = thumbTop();
                mDragging = event.getY() >= top && event.getY() <= top + mThumbHeight;
                return mDragging;
            case MotionEvent.ACTION_MOVE:
                if (mDragging && mWebView != null && getHeight() > mThumbHeight) {
                    float fraction = (event.getY() - mThumbHeight / 2f) / (getHeight() - mThumbHeight);
                    fraction = Math.max(0f, Math.min(1f, fraction));
                    int scrollable = mRange - mExtent;
                    mWebView.scrollTo(mWebView.getScrollX(), Math.round(scrollable * fraction));
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging && mStaticUtils != null) {
                    mStaticUtils.reportSlideModeSeek();
                }
                mDragging = false;
                return true;
            default:
                return mDragging;
        }
    }
}
