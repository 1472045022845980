/*
 * Contract for a keyed preload task that is checked, run and recycled, with a per-task result
 * callback.
 */
package com.cyviren.compass.base.imageloader;

/**
 * 图片预加载任务
 */
public interface IImagePreLoadTask {

    String getTaskKey();

    boolean isPreLoadable();

    void execute();

    void recycle();

    interface PreLoadResultListener {
        void onResourceReady(String taskId);

        void onLoadFailed(String taskId);
    }
}
