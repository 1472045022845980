/*
 * Contract for a holder of loading state. It defines four int states with a source-only IntDef for
 * lint checks, plus state access, retry and listener hooks. Its four callbacks are called as a
 * request starts, succeeds with an empty result, succeeds with data, or fails.
 */
package com.jaldevel.drive.ui.loading;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface LoadingTrigger {

    int NONE = 0;

    int LOADING = 1;

    int FAIL = 2;

    int EMPTY = 3;


    @IntDef({NONE, LOADING, FAIL, EMPTY})
    @Retention(RetentionPolicy.SOURCE)
    @interface State {
    }

    @State
    int getState();

    void setState(@State int state);

    void setRetryable(Retryable retryable);

    void setLoadingTriggerListener(LoadingTriggerListener listener);

    /**
     * 发起请求的时候或者重试的时候触发
     */
    void onRequest();

    /**
     * 成功返回数据,返回结果为空(数据列表，详情均为空),更新状态
     */
    void onEmpty();

    /**
     * 成功返回数据,返回结果不为空，更新状态
     */
    void onSuccess();

    /**
     * 发生错误时调用此方法更新状态
     *
     * @param failCode 错误码
     */
    void onFailed(int failCode);

    interface LoadingTriggerListener {
        void onStateChanged(@State int state);
    }
}
