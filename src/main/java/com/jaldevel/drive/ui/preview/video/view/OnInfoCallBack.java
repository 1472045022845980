/*
 * Receives info and progress reports, each a long code with an int extra, and a timeout.
 */
package com.jaldevel.drive.ui.preview.video.view;

public interface OnInfoCallBack {
    void onInfo(long code, int extra);
    void onTimeout();
    void onProgress(long code, int extra);
}
