package com.jaldevel.drive.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * A ResultReceiver that holds its target weakly: a result that comes after the target is gone is
 * dropped. Results go to {@link #onResult}, which by default hands code 1 to the success, code 3
 * to the operating and every other code to the failure callback.
 */
public abstract class WeakRefResultReceiver<T> extends ResultReceiver {

    private final WeakReference<T> mReference;

    public WeakRefResultReceiver(T target, Handler handler) {
        super(handler);
        mReference = new WeakReference<>(target);
    }

    @Override
    protected final void onReceiveResult(int resultCode, Bundle resultData) {
        T target = mReference.get();
        if (target == null) {
            return;
        }
        onResult(target, resultCode, resultData);
    }

    protected void onResult(@NonNull T target, int resultCode, @Nullable Bundle resultData) {
        if (resultCode == 1) {
            onHandlerSuccessResult(target, resultData);
        } else if (resultCode == 3) {
            onHandlerOperatingResult(target, resultData);
        } else {
            onHandlerFailedResult(target, resultData == null ? Bundle.EMPTY : resultData);
        }
    }

    protected void onHandlerSuccessResult(@NonNull T target, @Nullable Bundle resultData) {
    }

    protected void onHandlerOperatingResult(@NonNull T target, @Nullable Bundle resultData) {
    }

    protected void onHandlerFailedResult(@NonNull T target, @NonNull Bundle resultData) {
    }
}
