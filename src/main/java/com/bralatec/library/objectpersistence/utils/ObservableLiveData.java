package com.bralatec.library.objectpersistence.utils;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import org.jetbrains.annotations.Nullable;

public final class ObservableLiveData<T> extends MutableLiveData<T> {

    /** Sets the value now on the main thread, else posts it there. */
    public final void update(@Nullable T t) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(t);
        } else {
            postValue(t);
        }
    }
}
