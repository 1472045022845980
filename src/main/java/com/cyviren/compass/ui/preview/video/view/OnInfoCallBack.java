package com.cyviren.compass.ui.preview.video.view;

/**
 * Start, progress and finish callbacks. Position and result are long values, and the meaning of
 * status is fixed by the caller.
 */
public interface OnInfoCallBack {

    void onStart();

    void onProgress(long position, int status);

    void onFinish(long result, int status);
}
