/*
 * Extends WebView to remove three named JavaScript bridges when it is built, to turn on remote
 * content debugging in debug builds, and to share touch handling with its direct parent view. On a
 * touch down it tells the parent not to intercept, so the page keeps the gesture. When a
 * horizontal overscroll hits an edge, it lets the parent intercept again so the parent can take
 * over the swipe. An optional touch listener replaces that parent handling entirely, and an
 * optional overscroll listener is told of every overscroll. The parent is looked up lazily and
 * cached in a field that both paths share.
 */
package com.cyviren.compass.business.widget.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.jaldevel.drive.kernel.architecture.debug.DebugLog;

/**
 * customize web view
 */
public class JaldevelWebView extends WebView {

    private BaseWebViewFragment mBaseWebViewFragment;

    /**
     * The direct parent is found the first time it is needed and reused after that. It stays null
     * while the view is unattached or its parent is not a ViewGroup, and then the intercept
     * requests are skipped.
     */
    private ViewGroup mScrollableParent = null;

    private OnWebViewTouchListener mWebViewTouchListener;

    private OnWebViewOverScrolledListener onWebViewOverScrolledListener;

    public JaldevelWebView(Context context) {
        super(context);
        init();
    }

    public JaldevelWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JaldevelWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public JaldevelWebView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public JaldevelWebView(Context context, AttributeSet attrs, int defStyleAttr,
            boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init();
    }

    /**
     * Every constructor calls this, so the bridge removal and the debug setting apply however the
     * view is created.
     */
    private void init() {
        // 移除 Webview 一些不必要的 addJavascriptInterface
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");

        // 允许远程调试
        if (DebugLog.isDebug() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This is a static switch, so it affects every WebView in the process, not just this
            // one.
            setWebContentsDebuggingEnabled(true);
        }
    }

    public void setWebViewFragment(BaseWebViewFragment fragment) {
        mBaseWebViewFragment = fragment;
    }

    public BaseWebViewFragment getWebViewFragment() {
        return mBaseWebViewFragment;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mWebViewTouchListener != null) {
            // The || short-circuits: when the listener returns true, the WebView's own touch
            // handling is skipped. While a listener is set, the parent-intercept logic below never
            // runs.
            return mWebViewTouchListener.onWebViewTouch(this, ev) || super.onTouchEvent(ev);
        }
        // 按下时阻止父布局拦截后续触摸事件
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The lookup runs only while no parent is cached, so later touches reuse the first
            // result.
            if (mScrollableParent == null) {
                mScrollableParent = findParentView(this);
            }
            if (mScrollableParent != null) {
                mScrollableParent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // clampedX means the horizontal scroll hit the content edge.
        if (clampedX) {
            if (mScrollableParent == null) {
                mScrollableParent = findParentView(this);
            }
            if (mScrollableParent != null) {
                // This releases the lock taken on touch down, so a swiping parent can claim the
                // rest of the gesture.
                mScrollableParent.requestDisallowInterceptTouchEvent(false);
            }
        }
        if (onWebViewOverScrolledListener != null) {
            onWebViewOverScrolledListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    private ViewGroup findParentView(View view) {
        ViewParent parent = view.getParent();
        // Only the immediate parent is checked. Ancestors further up are never searched.
        if (parent instanceof ViewGroup) {
            return (ViewGroup) parent;
        } else {
            return null;
        }
    }

    public void setWebViewTouchListener(OnWebViewTouchListener webViewTouchListener) {
        mWebViewTouchListener = webViewTouchListener;
    }

    public void setOnWebViewOverScrolledListener(OnWebViewOverScrolledListener webViewOverScrolledListener) {
        onWebViewOverScrolledListener = webViewOverScrolledListener;
    }

    public interface OnWebViewTouchListener {
        boolean onWebViewTouch(JaldevelWebView webView, MotionEvent motionEvent);
    }

    public interface OnWebViewOverScrolledListener {
        void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    }
}
