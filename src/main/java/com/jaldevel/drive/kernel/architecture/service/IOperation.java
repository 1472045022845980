package com.jaldevel.drive.kernel.architecture.service;

import android.content.ServiceConnection;

import androidx.annotation.NonNull;

/**
 * Service执行操作的接口，此处Operation传入需要处理的数据
 *
 * @param <T>
 */
public interface IOperation<T> extends ServiceConnection {
    /**
     * IOperation在onResult中对目标对象进行操作
     *
     * @param result 需要处理的对象
     */
    void onResult(@NonNull T result);
}
