package com.jaldevel.drive.statistics.activation

import com.cyviren.compass.statistics.reporting.ActivationReporter
import com.jaldevel.drive.kernel.BaseShellApplication

/**
 * The transfer tasks' hook for the app's activation report: each start asks for it, and
 * [ActivationReporter.sendAppActivate] sends it only while the server has not taken it yet (and
 * only with a network).
 */
object ActivationStatistics {

    @JvmStatic
    fun reportActivation() {
        ActivationReporter.sendAppActivate(BaseShellApplication.getContext(), null)
    }
}
