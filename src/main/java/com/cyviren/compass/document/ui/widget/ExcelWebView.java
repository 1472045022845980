package com.cyviren.compass.document.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The web view of an Excel sheet: reports pinch begin/end and double taps to the scale callback
 * (the sheet screen zooms itself) and moves its scroll bar as the sheet scrolls.
 */
public class ExcelWebView extends DocumentWebView {

    private IWebViewScaleCallback mScaleCallback;
    private DocumentWebScrollBar mScrollBar;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mDoubleTapDetector;

    public ExcelWebView(Context context) {
        this(context, null);
    }

    public ExcelWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (mScaleCallback != null) {
                    mScaleCallback.scaleBegin();
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (mScaleCallback != null) {
                    mScaleCallback.scaleEnd();
                }
            }
        });
        mDoubleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mScaleCallback != null) {
                    mScaleCallback.doubleTabEnd();
                    return true;
                }
                return false;
            }
        });
    }

    public void setScaleCallback(IWebViewScaleCallback callback) {
        mScaleCallback = callback;
    }

    public void setScrollBar(DocumentWebScrollBar scrollBar) {
        mScrollBar = scrollBar;
        if (scrollBar != null) {
            scrollBar.attach(this);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mDoubleTapDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollBar != null) {
            mScrollBar.update(computeVerticalScrollOffset(), computeVerticalScrollRange(),
                    computeVerticalScrollExtent());
        }
    }
}
