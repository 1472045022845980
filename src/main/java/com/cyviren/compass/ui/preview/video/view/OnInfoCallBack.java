package com.cyviren.compass.ui.preview.video.view;

/**
 * Start, progress and finish callbacks. Position and result are long values, and the meaning of
 * status is fixed by the caller.
 */
public interface OnInfoCallBack {

    void onStart();

    void onProgress(long position, int status);

    void onFinish(long result, int status);

    /*
     * VideoPlayerPresenter reports through these names: buffering start as progress (time and
     * second), the end of buffering as a new start, and an error completion as the finish.
     */
    default void onBufferingStart(long time, int second) {
        onProgress(time, second);
    }

    default void onBufferingEnd() {
        onStart();
    }

    default void onErrorCompletion(long time, int status) {
        onFinish(time, status);
    }
}
