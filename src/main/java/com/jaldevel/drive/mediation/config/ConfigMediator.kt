package com.jaldevel.drive.mediation.config

import kotlin.jvm.JvmStatic

/**
 * Holds no state, so repeated init calls have no effect.
 */
object ConfigMediator {

    // The implementation is accepted but not retained.
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun init(coreFunctionImpl: IConfigMediation) {
    }
}
