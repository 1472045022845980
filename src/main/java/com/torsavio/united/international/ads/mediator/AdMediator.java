/*
 * Abstract contract for an ad mediator. It exposes an integer state stream as MediatorLiveData,
 * decides whether an ad may be shown, toggles auto-refresh and renders an ad into a parent layout
 * of a FragmentActivity for a named placement.
 */
package com.torsavio.united.international.ads.mediator;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MediatorLiveData;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AdMediator {

    @NotNull
    private final MediatorLiveData<Integer> stateLiveData = new MediatorLiveData<>();

    @NotNull
    public abstract MediatorLiveData<Integer> getStateLiveData();

    public abstract boolean tryShow(boolean reserve);

    public abstract void setAutoRefresh(boolean enable);

    /**
     * The callback is held only through a WeakReference, so passing it here does not keep it
     * reachable once the caller drops it.
     */
    public abstract void showAd(
            @NotNull FragmentActivity activity,
            @NotNull ViewGroup parentLayout,
            @NotNull String placement,
            @Nullable Object extra,
            boolean isFromAutoRefresh,
            @Nullable WeakReference<Function0<Unit>> reference
    );

}
