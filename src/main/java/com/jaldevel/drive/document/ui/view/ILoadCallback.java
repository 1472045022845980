/*
 * Reports loading: failure with a page hash code and error code, or success.
 */
package com.jaldevel.drive.document.ui.view;

public interface ILoadCallback {
    void onLoadFailed(int pageHashCode ,long errorCode);
    void onLoadSucceed();
}
