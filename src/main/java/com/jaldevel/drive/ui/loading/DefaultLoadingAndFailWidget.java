/*
 * Overlay that shows loading, fail or empty views over page content according to one int state,
 * and hides itself in the NONE state. The three view widgets are plugged in from outside. Every
 * refresh passes the state to all three through setupView, and each widget decides for itself what
 * to show. Callers drive it through the LoadingTrigger callbacks or through setState, which
 * notifies an optional listener. setLoadingMessage and setFailState write the state without
 * notifying that listener.
 */
package com.jaldevel.drive.ui.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DefaultLoadingAndFailWidget extends FrameLayout implements LoadingTrigger {
    ILoadingViewWidget mLoadingViewWidget;

    ILoadFailViewWidget mFailViewWidget;

    ILoadingViewWidget mEmptyViewWidget;

    /**
     * Starts at 0, which is NONE, matching the GONE visibility set in the constructor.
     */
    private int mState;

    private LoadingTriggerListener mLoadingTriggerListener;

    public DefaultLoadingAndFailWidget(Context context) {
        this(context, null);
    }

    public DefaultLoadingAndFailWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultLoadingAndFailWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setVisibility(GONE);
        // Being clickable makes the overlay consume touches, so taps do not fall through to the
        // views underneath while it is shown.
        setClickable(true);
    }

    public void setLoadingViewWidget(final ILoadingViewWidget loadingViewWidget) {
        if (loadingViewWidget != null) {
            // The new widget is set up for the current state at once, without waiting for the next
            // state change.
            loadingViewWidget.setupView(mState);
            mLoadingViewWidget = loadingViewWidget;
        }
    }

    public void setLoadFailViewWidget(final ILoadFailViewWidget loadFailViewWidget) {
        if (loadFailViewWidget != null) {
            // The new widget takes over the current fail code and retry listener, if an old one
            // is set, before it replaces the old one.
            if (mFailViewWidget != null) {
                loadFailViewWidget.showFail(mFailViewWidget.getFailCode(), mFailViewWidget.getFailListener());
            }
            mFailViewWidget = loadFailViewWidget;
        }
    }

    public void setEmptyViewWidget(final ILoadingViewWidget loadingViewWidget) {
        if (loadingViewWidget != null) {
            loadingViewWidget.setupView(mState);
            mEmptyViewWidget = loadingViewWidget;
        }
    }

    @Override
    @State
    public int getState() {
        return mState;
    }

    // 根据状态更新UI
    @Override
    public void setState(@State int state) {
        if (mState != state) {
            if (mLoadingTriggerListener != null) {
                // The listener is told before mState changes, so getState() called inside
                // onStateChanged still returns the old state.
                mLoadingTriggerListener.onStateChanged(state);
            }
            mState = state;
            updateUIByState();
        }
    }

    @Override
    public void setLoadingTriggerListener(LoadingTriggerListener listener) {
        mLoadingTriggerListener = listener;
    }

    public void setLoadingMessage(String message) {
        // Needs the loading widget to be set. The state is written directly, so the UI refreshes
        // even when it is already LOADING.
        mLoadingViewWidget.setLoadingMessage(message);
        mState = LOADING;
        updateUIByState();
    }

    /**
     * @param errorCode     需要转换成错误文案的错误码
     * @param retryListener 重试按钮的点击监听
     */
    public void setFailState(int errorCode, OnClickListener retryListener) {
        mFailViewWidget.showFail(errorCode, retryListener);
        mState = FAIL;
        updateUIByState();
    }

    // 根据状态更新UI
    private void updateUIByState() {
        if (mState == NONE) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            // All three widgets must be set before any state other than NONE is applied, since
            // each one is called here without a null check.
            mLoadingViewWidget.setupView(mState);
            mFailViewWidget.setupView(mState);
            mEmptyViewWidget.setupView(mState);
        }
    }

    @Override
    public void setRetryable(final Retryable retryable) {
        mFailViewWidget.setRetryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retryable.retry();
            }
        });
    }

    @Override
    public void onRequest() {
        setState(LOADING);
    }

    @Override
    public void onEmpty() {
        setState(EMPTY);
    }

    @Override
    public void onSuccess() {
        setState(NONE);
    }

    @Override
    public void onFailed(int failCode) {
        // The fail code goes to the widget first. If the state is already FAIL, setState returns
        // early and the views are not set up again.
        mFailViewWidget.setFailCode(failCode);
        setState(FAIL);
    }
}
