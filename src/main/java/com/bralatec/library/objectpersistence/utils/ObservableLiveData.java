package com.bralatec.library.objectpersistence.utils;

import androidx.lifecycle.MutableLiveData;

import org.jetbrains.annotations.Nullable;

public final class ObservableLiveData<T> extends MutableLiveData<T> {

    public final void update(@Nullable T t) {
        throw null;
    }
}
