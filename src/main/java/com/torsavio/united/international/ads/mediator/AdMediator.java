package com.torsavio.united.international.ads.mediator;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MediatorLiveData;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for ad mediators; subclasses supply the state stream, display attempts, auto-refresh
 * toggling and rendering into a container.
 */
public abstract class AdMediator {

    @NotNull
    private final MediatorLiveData<Integer> stateLiveData = new MediatorLiveData<>();

    @NotNull
    public abstract MediatorLiveData<Integer> getStateLiveData();

    public abstract boolean tryShow(boolean b);

    public abstract void setAutoRefresh(boolean b);

    /**
     * The completion callback is held weakly, so it may already be cleared when the ad finishes.
     */
    public abstract void showAd(
            @NotNull FragmentActivity fragmentActivity,
            @NotNull ViewGroup viewGroup,
            @NotNull String str,
            @Nullable Object obj,
            boolean z,
            @Nullable WeakReference<Function0<Unit>> weakReference
    );

}
