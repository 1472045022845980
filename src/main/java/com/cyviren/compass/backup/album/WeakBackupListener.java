/*
 * Adapts backup callbacks to a target held only weakly, and drops every callback once the target
 * has been collected. Start, finish and error pass the fixed values 3, 1 and 2 to onStatusChanged,
 * while progress passes finishCount through the same parameter, so onProgress(1, 0, 5) reaches it
 * exactly as onFinish does.
 */
package com.cyviren.compass.backup.album;

import com.cyviren.compass.backup.IBackupListener;

import java.lang.ref.WeakReference;

public abstract class WeakBackupListener<T> implements IBackupListener {
    /**
     * A weak hold, so registering this listener does not keep the target alive.
     */
    private final WeakReference<T> reference;

    public WeakBackupListener(T listener) {
        this.reference = new WeakReference<>(listener);
    }

    @Override
    public void onStart(int totalCount) {
        T target = reference.get();
        if (target == null) {
            return;
        }
        this.onStatusChanged(target, 3);
    }

    @Override
    public void onFinish() {
        T target = reference.get();
        if (target == null) {
            return;
        }
        this.onStatusChanged(target, 1);
    }

    @Override
    public void onError(int errorCode) {
        T target = reference.get();
        if (target == null) {
            return;
        }
        this.onStatusChanged(target, 2);
    }

    @Override
    public void onCancel(int errorCode) {
        T target = reference.get();
        if (target == null) {
            return;
        }
        // Cancel forwards errorCode to onBackupTaskChanged, which does nothing unless overridden.
        this.onBackupTaskChanged(target, errorCode);
    }

    @Override
    public void onProgress(int finishCount, int errorCount, int totalCount) {
        T target = reference.get();
        if (target == null) {
            return;
        }
        this.onStatusChanged(target, finishCount);
    }

    /**
     * Receives either a fixed status value or a finished count, depending on which callback fired.
     */
    protected abstract void onStatusChanged(T target, int finishCount);

    protected void onBackupTaskChanged(T target, int index) {
    }
}
