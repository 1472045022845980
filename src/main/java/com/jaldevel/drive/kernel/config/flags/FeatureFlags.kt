package com.jaldevel.drive.kernel.config.flags

import com.jaldevel.drive.kernel.config.build.BetaConfig

/** Switches fixed by the kind of build. */
object FeatureFlags {

    /** The version text carries the test-build prefix only in a beta build. */
    @JvmField
    val showVersionPrefix: Boolean = BetaConfig.isBeta
}
