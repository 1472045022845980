/*
 * Overlay that shows loading, empty or failure UI through three pluggable widgets, and hides
 * itself while the state is NONE. Callers drive it with the LoadingTrigger callbacks or setState;
 * each real change notifies the optional listener, then passes the new state code to all three
 * widgets through setupView. The widget fields start null, so all three must be set before any
 * non-NONE state or any fail-specific setter is used.
 */
package com.cyviren.compass.ui.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 默认的加载中view, 可以通过 {@link #setLoadingViewWidget(ILoadingViewWidget)}、
 * {@link #setEmptyViewWidget(ILoadingViewWidget)} 和
 * {@link #setLoadFailViewWidget(ILoadFailViewWidget)} 修改ui
 *
 */
public class DefaultLoadingAndFailWidget extends FrameLayout implements LoadingTrigger {

    ILoadingViewWidget mLoadingViewWidget;
    ILoadingViewWidget mEmptyViewWidget;
    ILoadFailViewWidget mFailViewWidget;
    private int mState = NONE;
    private LoadingTriggerListener mLoadingTriggerListener;

    public DefaultLoadingAndFailWidget(@NonNull Context context) {
        this(context, null);
    }

    public DefaultLoadingAndFailWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultLoadingAndFailWidget(@NonNull Context context,
                                       @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Hidden at start to match the initial NONE state.
        setVisibility(GONE);

        // 屏蔽touch事件，保证可据此展示蒙层
        setClickable(true);
    }

    /**
     * The container only toggles its own visibility; each widget receives the same state code and
     * handles its own display.
     */
    private void updateUIByState() {
        if (mState == NONE) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            mLoadingViewWidget.setupView(mState);
            mFailViewWidget.setupView(mState);
            mEmptyViewWidget.setupView(mState);
        }
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public void onEmpty() {
        setState(EMPTY);
    }

    @Override
    public void onFailed(int errorCode) {
        // The code is stored before the state change so the fail widget already has it when
        // setupView(FAIL) runs.
        mFailViewWidget.setErrorCode(errorCode);
        setState(FAIL);
    }

    @Override
    public void onRequest() {
        setState(LOADING);
    }

    @Override
    public void onSuccess() {
        setState(NONE);
    }

    public void setEmptyViewWidget(ILoadingViewWidget emptyViewWidget) {
        if (emptyViewWidget != null) {
            // The new widget is synced to the current state before it replaces the old one; a null
            // argument keeps the existing widget.
            emptyViewWidget.setupView(mState);
            mEmptyViewWidget = emptyViewWidget;
        }
    }

    public void setFailState(int errorCode, View.OnClickListener clickListener) {
        mFailViewWidget.setErrorInfo(errorCode, clickListener);
        // Writes the field directly instead of calling setState, so the listener is not notified
        // and the UI refreshes even when already in FAIL.
        mState = FAIL;
        updateUIByState();
    }

    /**
     * The error code and click listener move from the old widget, if one is set, to the new one.
     */
    public void setLoadFailViewWidget(ILoadFailViewWidget loadFailViewWidget) {
        if (loadFailViewWidget != null) {
            if (mFailViewWidget != null) {
                loadFailViewWidget.setErrorInfo(
                        mFailViewWidget.getErrorCode(), mFailViewWidget.getClickListener());
            }
            // Unlike the other setters, the new widget gets no setupView(mState) here, so it
            // reflects the state only after the next update.
            mFailViewWidget = loadFailViewWidget;
        }
    }

    public void setLoadingMessage(String loadingMessage) {
        mLoadingViewWidget.setLoadingMessage(loadingMessage);
        // Same direct path as setFailState: no listener call, and the UI refreshes even when
        // already LOADING.
        mState = LOADING;
        updateUIByState();
    }

    @Override
    public void setLoadingTriggerListener(LoadingTriggerListener listener) {
        mLoadingTriggerListener = listener;
    }

    public void setLoadingViewWidget(ILoadingViewWidget widget) {
        if (widget != null) {
            widget.setupView(mState);
            mLoadingViewWidget = widget;
        }
    }

    @Override
    public void setRetryable(final Retryable retryable) {
        // Only the fail widget gets the retry hook; a click calls retryable.retry().
        mFailViewWidget.setRetryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retryable.retry();
            }
        });
    }

    @Override
    public void setState(int state) {
        // Repeated states are ignored, e.g. two onRequest calls notify once; the listener hears
        // the new state before the UI changes.
        if (mState != state) {
            if (mLoadingTriggerListener != null) {
                mLoadingTriggerListener.onStateChanged(state);
            }
            mState = state;
            updateUIByState();
        }
    }

}
