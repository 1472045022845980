/*
 * Reports load success, or failure with a string resource id and an error code.
 */
package com.cyviren.compass.document.ui.view;

import androidx.annotation.StringRes;

/**
 * 回调文档加载体验
 *
 */
public interface ILoadCallback {

    void onLoadSucceed();

    void onLoadFailed(@StringRes int msgResId,long errorCode);
}
