package com.cyviren.compass.embedded.player.core.wakelock

import com.cyviren.compass.embedded.player.core.PlayerStateSets
import com.cyviren.compass.embedded.player.core.State

/** The screen stays on while the player is active: loading, playing or caching. */
fun getWakeLockStates(): Set<State> = PlayerStateSets.INSTANCE.activeStates
