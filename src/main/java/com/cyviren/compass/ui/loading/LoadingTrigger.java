/*
 * Declares the four display states and the callbacks a request flow uses to move between them,
 * plus a listener told of each state change.
 */
package com.cyviren.compass.ui.loading;

import androidx.annotation.Keep;

/**
 * 有loading 展示状态和网络请求中调用的方法
 *
 */
@Keep
public interface LoadingTrigger {

    int NONE = 0;
    int LOADING = 1;
    int FAIL = 2;
    int EMPTY = 3;

    int getState();

    void onEmpty();

    void onFailed(int errorCode);

    void onRequest();

    void onSuccess();

    void setLoadingTriggerListener(LoadingTriggerListener listener);

    void setRetryable(Retryable retryable);

    void setState(int state);

    interface LoadingTriggerListener {
        void onStateChanged(int state);
    }

}
