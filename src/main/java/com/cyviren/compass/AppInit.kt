/*
 * Runs the app's startup steps on a background thread or on the caller's thread, and lets the
 * caller block on them with awaitInit. Base startups run in every process, and the rest run only
 * in the main process. The init thread and awaitInit share a one-count latch and a volatile
 * success flag. awaitInit reruns startAll on its own thread whenever the flag ends up false.
 */
package com.cyviren.compass

import android.os.Build
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.crash.LooperCatcher
import com.cyviren.compass.initialize.AccountStartup
import com.cyviren.compass.initialize.AppsFlyerStartup
import com.cyviren.compass.initialize.AsyncDelayedStartup
import com.cyviren.compass.initialize.AsyncStartup
import com.cyviren.compass.initialize.CommonBaseStartup
import com.cyviren.compass.initialize.DynamicSoStartup
import com.cyviren.compass.initialize.EssentialStartup
import com.cyviren.compass.initialize.FirebaseStartup
import com.cyviren.compass.initialize.KeepAliveStartup
import com.cyviren.compass.initialize.PrepareAdsStartup
import com.cyviren.compass.initialize.YoutubeStartup
import com.cyviren.compass.monitor.StartupMonitor
import com.cyviren.compass.util.isOnePlus
import com.cyviren.compass.util.isOppo
import com.cyviren.compass.util.isVivo
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@Tag("AppInit")
class AppInit(private val application: BaseApplication) {
    /**
     * Counted down only in initAsync's finally block, so outside the timed branch awaitInit blocks
     * until startInitThread has run.
     */
    private val initLatch = CountDownLatch(1)
    /**
     * Starts true, so awaitInit can start Firebase before the init thread finishes. It is set
     * false by a failed initAsync or by a timed-out wait.
     */
    @Volatile
    private var initSucceeded = true
    fun startAll(isAsync: Boolean) {
        // start basic startups
        startBaseStartups(isAsync)

        // 仅在主进程中启动
        if (application.isMainProcess()) {
            // start startups only in main-process
            startYoutube()
        }
    }

    private fun startYoutube() {
        YoutubeStartup.initYoutube(application)

        if (!LooperCatcher.isIntercepted()) {
            startAccountAndAsync()
        }
    }

    private fun startBaseStartups(isAsync: Boolean) {
        CommonBaseStartup.setup(application)
        KeepAliveStartup(isAsync).startKeepAlive(application)
        AppsFlyerStartup.setup(application)
        DynamicSoStartup.setup(application)
    }

    fun startInitThread() {
        Thread(
            { initAsync() },
            "init-thread"
        ).apply {
            GaeaExceptionCatcher.handlerWildThread(
                "com.cyviren.compass.AppInit#initAsync#74"
            )
            start()
        }
    }

    private fun initAsync() {
        try {
            StartupMonitor.startTask(useStartup = false)
            // With no applicationInfo nothing is started, yet the flag stays true, so awaitInit
            // does not rerun startAll.
            if (application.applicationInfo != null) {
                startAll(isAsync = true)
                "initAsync applicationInfo != null".d()
            }
        } catch (e: Exception) {
            "initAsync异常： $e".d()
            // Only Exception is caught here; any other Throwable still reaches finally but leaves
            // the flag true.
            initSucceeded = false
        } finally {
            StartupMonitor.endTask()
            // In finally, so the latch is released on success, on failure or on any throw.
            initLatch.countDown()
        }
    }

    /**
     * Runs the account and app startups that a crash caught at start skipped (see startYoutube);
     * called once the crash gate has passed (checkAppInit).
     */
    fun initialize() {
        startAccountAndAsync()
    }

    fun startAccountAndAsync() {
        AccountStartup.initAccount(application)
        EssentialStartup.initApp(application)
        // Account and essential setup finish on the calling thread before this job is queued; the
        // two async setups then run in sequence inside the one job.
        TaskSchedulerImpl.submitHigh(object : TimedJob("ApplicationonAsyncInit") {
            override fun performExecute() {
                AsyncStartup.setup(application)
                AsyncDelayedStartup.setup(application)
            }
        })
    }

    private fun startFirebase() {
        if (!JaldevelApplication.getJaldevelInstance().isMainProcess()) return
        FirebaseStartup.initFirebase(application)
    }

    fun awaitInit() {
        try {
            // Read before waiting, so it is false here only if initAsync has already failed.
            if (initSucceeded) {
                startFirebase()
            }
            // OPPO, VIVO, ONEPLUS Android 11.0 以下正常阻塞等待
            // OPPO, VIVO, ONEPLUS Android 11.0 及以上阻塞 1s，超过 1s 则不等待
            if ((isOppo || isVivo || isOnePlus) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On the vendor-flagged devices at API 30 (R) and up, the wait is capped at 1000
                // ms. A timeout or any throw counts as failure, so an init still running after 1 s
                // makes the flag false.
                initSucceeded = try {
                    initLatch.await(1000, TimeUnit.MILLISECONDS)
                } catch (e: Throwable) {
                    false
                }
            } else {
                initLatch.await()
            }
            // On failure or timeout every startup runs again synchronously with isAsync false, and
            // Firebase is tried again.
            if (!initSucceeded) {
                startAll(isAsync = false)
                startFirebase()
            }
            startPrepareAds()
        } catch (e: InterruptedException) {
            e.message
        }
    }

    private fun startPrepareAds() {
        if (!JaldevelApplication.getJaldevelInstance().isMainProcess()) return
        PrepareAdsStartup.initAds(application)
    }
}
