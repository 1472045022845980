package com.cyviren.compass

import android.app.Application
import android.os.Build
import com.cyviren.compass.initialize.NavigateResumedBarrier
import com.cyviren.compass.initialize.ProviderInitBarrier
import com.cyviren.compass.initialize.StartupPreferences
import com.rousetime.startup.StartupManager

/**
 * Whether this process starts the app through the startup manager (the "use_startup" switch that
 * FirebaseStartup stores for the next launch), and that manager: it holds the barriers that
 * JaldevelApplication releases once the application (and, in other processes, navigation) is ready.
 */
class StartupHelper(private val application: Application) {

    private val processKey: String = processName()

    private val enabled: Boolean = StartupPreferences.isStartupEnabled(application, processKey)

    private val manager: StartupManager? by lazy {
        if (!enabled) return@lazy null
        try {
            StartupManager.Builder()
                .addStartup(ProviderInitBarrier)
                .addStartup(NavigateResumedBarrier)
                .build(application)
        } catch (e: Exception) {
            // A manager that can't be built turns startup off for this version of the app.
            StartupPreferences.recordStartupError(application, processKey)
            null
        }
    }

    fun isStartupEnabled(): Boolean = enabled

    fun getStartupManager(): StartupManager? = manager

    private fun processName(): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()?.let { return it }
        }
        return application.packageName
    }
}
