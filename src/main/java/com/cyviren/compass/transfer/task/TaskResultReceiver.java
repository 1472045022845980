package com.cyviren.compass.transfer.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * Tells whoever added transfer tasks whether adding them succeeded. It holds its owner weakly: a
 * result that arrives after the owner is gone is dropped.
 */
public abstract class TaskResultReceiver<T> extends ResultReceiver {

    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAILED = 2;

    private final WeakReference<T> reference;

    public TaskResultReceiver(T reference, Handler handler) {
        super(handler);
        this.reference = new WeakReference<>(reference);
    }

    public void sendSuccess() {
        send(RESULT_SUCCESS, Bundle.EMPTY);
    }

    public void sendFailed() {
        send(RESULT_FAILED, Bundle.EMPTY);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        T owner = reference.get();
        if (owner == null) {
            return;
        }
        if (resultCode == RESULT_SUCCESS) {
            handleSuccess(owner);
        } else if (resultCode == RESULT_FAILED) {
            handleFailed(owner);
        }
    }

    public abstract void handleSuccess(@NonNull T reference);

    public abstract void handleFailed(@NonNull T reference);
}
