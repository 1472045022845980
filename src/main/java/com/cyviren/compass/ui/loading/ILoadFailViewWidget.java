/*
 * Contract for the failure view, which holds an error code and click listener, takes a retry hook
 * and reacts to state codes.
 */
package com.cyviren.compass.ui.loading;

import android.view.View;

public interface ILoadFailViewWidget {

    View.OnClickListener getClickListener();

    int getErrorCode();

    void setErrorCode(int errorCode);

    void setErrorInfo(int errorCode, View.OnClickListener clickListener);

    void setRetryListener(View.OnClickListener retryListener);

    void setupView(int state);

}
