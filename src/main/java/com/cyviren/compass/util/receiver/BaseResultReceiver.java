package com.cyviren.compass.util.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Receives a background job's result for a target (screen, presenter, helper...) held weakly:
 * once the target is gone the result is dropped. Result codes: 1 success, 2 failed (the error
 * number under "com.jaldevel.drive.ERROR", a network failure marked by
 * "com.jaldevel.drive.ERROR_NETWORK"), 3 still operating, 4 cancelled. A failure that
 * {@link #onFailed} leaves unhandled goes to the optional {@link ActivityResultReceiver}, which
 * shows it to the user; every result is also handed to it.
 */
public class BaseResultReceiver<T> extends ResultReceiver {
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_OPERATING = 3;
    public static final int RESULT_CANCELLED = 4;

    public static final String EXTRA_ERROR = "com.jaldevel.drive.ERROR";
    public static final String EXTRA_ERROR_NETWORK = "com.jaldevel.drive.ERROR_NETWORK";

    private final WeakReference<T> reference;
    @Nullable
    private final ActivityResultReceiver resultView;

    public BaseResultReceiver(T reference, Handler handler,
                              ActivityResultReceiver resultView) {
        super(handler);
        this.reference = new WeakReference<>(reference);
        this.resultView = resultView;
    }

    @Nullable
    public T getReference() {
        return reference.get();
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        T target = reference.get();
        if (target == null) {
            return;
        }
        Bundle data = resultData == null ? new Bundle() : resultData;
        if (onInterceptResult(target, resultCode, data)) {
            return;
        }
        switch (resultCode) {
            case RESULT_SUCCESS:
                onSuccess(target, data);
                break;
            case RESULT_FAILED:
                ErrorType errorType = data.containsKey(EXTRA_ERROR_NETWORK)
                        ? ErrorType.NETWORK_ERROR : ErrorType.SERVER_ERROR;
                int errno = data.getInt(EXTRA_ERROR, -1);
                boolean handled = onFailed(target, errorType, errno, data);
                if (!handled && resultView != null) {
                    resultView.showFailed(errorType, errno, data);
                }
                break;
            case RESULT_OPERATING:
                onOperating(target, data);
                break;
            default:
                onOther(target, resultCode, data);
                break;
        }
        if (resultView != null) {
            resultView.onResultReceived(resultCode, data);
        }
    }

    /** Return true to take the result over: the handling below is skipped. */
    protected boolean onInterceptResult(T reference, int resultCode, Bundle resultData) {
        return false;
    }

    protected void onSuccess(T reference, Bundle resultData) {
    }

    /** Return true when the failure was handled here; false lets the result view show it. */
    protected boolean onFailed(T reference, ErrorType errType, int errno,
                               Bundle resultData) {
        return false;
    }

    protected void onOperating(T reference, Bundle resultData) {
    }

    /** Any other result code, e.g. 4 (cancelled). */
    protected void onOther(T reference, int resultCode, Bundle resultData) {
    }
}
