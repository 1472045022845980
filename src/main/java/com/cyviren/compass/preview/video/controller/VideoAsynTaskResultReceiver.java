/*
 * Result receiver base that holds the task callbacker only through a weak reference, so keeping a
 * receiver does not keep the callbacker alive. getCallbacker returns null once the callbacker has
 * been collected, and subclasses must check for that.
 */
package com.cyviren.compass.preview.video.controller;

import android.os.Handler;

import com.jaldevel.drive.util.WeakRefResultReceiver;

import java.lang.ref.WeakReference;

public abstract class VideoAsynTaskResultReceiver<T> extends WeakRefResultReceiver<T> {

    private WeakReference<IVideoAsynTaskFinishCallbacker> callBackerWeakReference;

    private static final String TAG = "VideoAsynTaskResultReceiver";

    public VideoAsynTaskResultReceiver(T resolver, Handler handler, IVideoAsynTaskFinishCallbacker callbacker) {
        super(resolver, handler);
        callBackerWeakReference = new WeakReference<>(callbacker);
    }

    public IVideoAsynTaskFinishCallbacker getCallbacker() {
        return callBackerWeakReference.get();
    }
}
