/*
 * A base ResultReceiver that holds its target only weakly and routes each result code to one of
 * three hooks for subclasses to override; the hooks do nothing by default. Once the target has
 * been collected, each result is logged and dropped.
 */
package com.torsavio.united.threadscheduler.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * 对于ResultReceiver 框架进行封装，这样可以创建监听回调，并且内存是安全的。
 * 1. 每次监听回调执行的时候会检查弱引用是否被回收了。
 * 2. 对方法进行封装，统一处理自定义逻辑。
 */
abstract class WeakRefResultReceiver<T> extends ResultReceiver {

    private final static String TAG = "WeakRefResultReceiver";

    private final WeakReference<T> mReference;
    /**
     * The target's toString, captured at construction, so the log can still name the target after
     * it has been collected.
     */
    private final String mCache;

    WeakRefResultReceiver(T t, Handler handler) {
        super(handler);
        mReference = new WeakReference<>(t);
        mCache = t.toString();
    }

    @SuppressWarnings("ConstantConditions")
    private void dispatchFailedResult(@NonNull T t, @Nullable Bundle resultData) {
        // A null bundle becomes Bundle.EMPTY, so the failure hook always gets a bundle. The
        // success and in-progress hooks may receive null.
        if (resultData == null) {
            onHandlerFailedResult(t, Bundle.EMPTY);
        } else {
            onHandlerFailedResult(t, resultData);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void dispatchResult(@NonNull T value, int resultCode, Bundle resultData) {
        // 1: 成功，3: 进行中，其余视为失败
        if (resultCode == 1) {
            onHandlerSuccessResult(value, resultData);
        } else if (resultCode == 3) {
            onHandlerOperatingResult(value, resultData);
        } else {
            dispatchFailedResult(value, resultData);
        }
    }

    @Override
    protected final void onReceiveResult(final int resultCode, final Bundle resultData) {
        final T t = this.mReference.get();
        Log.d(TAG,"reference:"+t);
        if (t == null) {
            Log.d(TAG,"reference is null:"+this.mCache+","+WeakRefResultReceiver.class.getSimpleName());
            return;
        }
        dispatchResult(t, resultCode, resultData);
    }

    protected void onHandlerFailedResult(@NonNull T value, @NonNull Bundle resultData) {

    }

    protected void onHandlerOperatingResult(@NonNull T value, @Nullable Bundle resultData) {

    }

    protected void onHandlerSuccessResult(@NonNull T value, @Nullable Bundle resultData) {

    }
}
