package com.cyviren.compass.preview.video.callback;

/**
 * 录制回调
 */
public interface VideoRecorderCallBack {
}
