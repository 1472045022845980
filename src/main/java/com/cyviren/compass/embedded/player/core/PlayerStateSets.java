/*
 * Keeps three fixed groupings of player State values in one shared instance. The sets are built
 * once in the static initializer, and each getter returns that same set on every call, so callers
 * can test whether a state counts as idle, pending or active.
 */
package com.cyviren.compass.embedded.player.core;

import java.util.Set;

import kotlin.collections.SetsKt;

import org.jetbrains.annotations.NotNull;

/**
 * 播放器状态集合
 */
public final class PlayerStateSets {
    @NotNull
    public static final PlayerStateSets INSTANCE = new PlayerStateSets();
    @NotNull
    private static final Set<State> idleStates;
    @NotNull
    private static final Set<State> pendingStates;
    @NotNull
    private static final Set<State> activeStates;

    private PlayerStateSets() {
    }

    static {
        idleStates = SetsKt.setOf(new State[]{State.READY, State.STOPPED, State.FAILED});
        // FAILED is in both this set and the idle set, so the groups overlap and one state can
        // pass two membership checks.
        pendingStates = SetsKt.setOf(new State[]{State.FAILED, State.PENDING});
        activeStates = SetsKt.setOf(new State[]{State.LOADING, State.PLAYING, State.CACHING});
    }

    @NotNull
    public final Set<State> getPendingStates() {
        return pendingStates;
    }

    @NotNull
    public final Set<State> getIdleStates() {
        return idleStates;
    }

    @NotNull
    public final Set<State> getActiveStates() {
        return activeStates;
    }
}
