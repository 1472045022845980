/*
 * Handler that holds its target only weakly, so queued messages don't keep the target reachable;
 * handleMessage is final and hands each message to dispatch, silently dropping it once the target
 * is collected.
 */
package com.jaldevel.drive.kernel.android.ext;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private WeakReference<T> targetRef;

    public WeakHandler(T target) {

        targetRef = new WeakReference<T>(target);
    }

    public WeakHandler(T target, Looper looper) {
        super(looper);
        targetRef = new WeakReference<T>(target);
    }


    @Override
    public final void handleMessage(Message msg) {
        T target = targetRef.get();
        if (target == null) {
            return;
        }
        dispatch(target, msg);
    }

    protected abstract void dispatch(T target, Message msg);
}
