package com.cyviren.compass.document.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The web view that shows converted documents (local html files): JavaScript for the office
 * scripts, a single tap reaches the click listener, and the back key goes to the back callback
 * first.
 */
public class DocumentWebView extends WebView {

    private IWebViewBackCallback mBackCallback;
    private final GestureDetector mTapDetector;

    public DocumentWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public DocumentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    public void setBackCallback(IWebViewBackCallback callback) {
        mBackCallback = callback;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTapDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mBackCallback != null && mBackCallback.onKeyBack(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
