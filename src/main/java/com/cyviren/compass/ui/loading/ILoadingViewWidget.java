/*
 * Contract for a loading or empty view that shows a message and reacts to state codes.
 */
package com.cyviren.compass.ui.loading;

import androidx.annotation.Keep;

/**
 * loading 的具体ui，修改该接口为设置ui的幕后处理方式
 *
 */
@Keep
public interface ILoadingViewWidget {

    void setLoadingMessage(String loadingMessage);

    void setupView(int state);

}
