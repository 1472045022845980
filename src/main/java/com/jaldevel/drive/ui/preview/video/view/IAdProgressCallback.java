/*
 * Ad countdown events that AdVastView's timer thread delivers: time, loop count, end, waiting,
 * ready.
 */
package com.jaldevel.drive.ui.preview.video.view;

public interface IAdProgressCallback {
    void onAdPlayComplete();
    void onAdWaiting();
    void onAdReady();

    void onAdTimeUpdate(int time);

    void onAdLoopChanged(int loop);

}
