/*
 * Decides at APP_START whether to send the launch into safe mode, exit the app or let it start,
 * using crash counts from the CrashStrategy store and limits from CrashConfig. In the main
 * process, a hit calls registerActivities, and its Boolean result is both stored through
 * setInterceptFlag and returned; a pass clears that flag. Other processes read the same flag
 * first, so they follow the main process's decision, and only then check their own quick count.
 */
package com.torsavio.android.gaea.safemode.strategy

import android.app.ActivityManager
import android.content.Context
import com.torsavio.android.gaea.safemode.SafeModeManager
import com.torsavio.android.gaea.safemode.SafeScene
import com.torsavio.android.gaea.safemode.model.CrashConfig
import com.torsavio.android.gaea.safemode.utils.SafeModeLogger
import com.torsavio.android.gaea.safemode.utils.ProcessUtils

/**
 * 累计闪退策略：基于存储中记录的连续快速闪退 / 累计闪退计数，决定是否应进入安全模式。
 *
 * 只在 [SafeScene.APP_START] 场景下生效，分两条子流程：
 * - **主进程**：命中拦截时调用 [SafeModeManager.registerActivities]，并把结果作为拦截标记写回存储；
 *   若存在其他进程且所有进程的累计闪退次数超限，则强制关闭所有进程（[SafeModeManager.exitApp]）。
 * - **其他进程**：主进程已设置拦截标记时直接拦截；连续快速闪退超限时清理记录并强杀进程。
 */
internal class CrashCntStrategy(
    private val safeModeManager: SafeModeManager,
    private val store: CrashStrategy,
    private val crashConfig: CrashConfig
) : ISafeStrategy {

    override fun name(): String {
        return "CrashCntStrategy"
    }

    override fun priority(): Int {
        return Int.MAX_VALUE - 1
    }

    override fun getScenes(): List<SafeScene> {
        return listOf(SafeScene.APP_START)
    }

    private var strategyReason: String? = null
    override fun getStrategyReason(): String? {
        return strategyReason
    }

    override fun shouldIntercept(scene: SafeScene): Boolean {
        val crashFlag = store.getSceneRecord()
        SafeModeLogger.log(crashFlag, "CrashCntStrategy")
        if (ProcessUtils.isMainProcess()) {  // 主进程
            // has becomes true when any entry in runningAppProcesses has a name other than the
            // main process name. It stays false if the ActivityManager or its list is null.
            var has = false
            val am =
                safeModeManager.application?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val list = am?.runningAppProcesses
            if (list != null) {
                for (item in list) {
                    if (item.processName != ProcessUtils.mainProcessName()) {
                        has = true
                        break
                    }
                }
            }
            SafeModeLogger.log("hasOtherProcess:$has", "CrashCntStrategy")
            // Both checks on this record apply only when no other process runs. With the defaults,
            // a quick count of 3 or a total of 6 is enough; when another process runs, only the
            // all-process total below can act.
            if (crashFlag.crashQuickCnt >= crashConfig.launchMaxMainQuickCrashCount && !has) {
                strategyReason = "crashQuickCnt"
                val registered = safeModeManager.registerActivities()
                store.setInterceptFlag(registered)
                SafeModeLogger.log(registered, "CrashCntStrategy qort replace launch!")
                return registered
            }
            if (crashFlag.crashToTalCnt >= crashConfig.launchMaxMainCrashCount) {
                if (!has) {
                    strategyReason = "crashToTalCnt"
                    val registered = safeModeManager.registerActivities()
                    store.setInterceptFlag(registered)
                    SafeModeLogger.log(registered, "CrashCntStrategy qort replace launch!")
                    return registered
                }
            }
            // Sums crashToTalCnt over every record loadCrashRecords returns. For example, totals
            // of 4, 15 and 12 give 31, which reaches the default limit of 30.
            val all = store.loadCrashRecords()
            var total: Long = 0
            for (item in all) {
                total += item.crashToTalCnt
            }
            if (total >= crashConfig.launchMaxAllProcessCrashCount) {
                strategyReason = "totalCrashs"
                // With other processes alive, exitApp(true) is called and false is returned,
                // although strategyReason is already set to "totalCrashs".
                if (has) {
                    // 强制关闭所有进程
                    SafeModeLogger.log("hasOtherProcess force close all process", "CrashCntStrategy")
                    safeModeManager.exitApp(true)
                    return false
                } else {
                    val registered = safeModeManager.registerActivities()
                    store.setInterceptFlag(registered)
                    SafeModeLogger.log(registered, "CrashCntStrategy all:$total replace launch")
                    return registered
                }
            }
            // Reached only when nothing hit, so an earlier intercept flag is cleared and other
            // processes no longer intercept on their next check.
            store.setInterceptFlag(false)
            return false
        } else { // 非主进程：主进程已设置拦截标记时直接拦截
            val intercept: Boolean = store.isInterceptFlagSet
            SafeModeLogger.log(intercept, "CrashCntStrategy main intercept")
            if (intercept) {
                return true
            }
            // With the default config, a quick count of 20 or more acts here. The record is
            // cleaned by its key before exitApp(true) is called, and a hit is reported.
            if (crashFlag.crashQuickCnt >= crashConfig.launchMaxOtherQuickCrashCount) {
                strategyReason = "childCrashQuickCnt"
                SafeModeLogger.log("kill child process:${crashFlag.key}", "CrashCntStrategy")
                store.cleanRecords(crashFlag.key)
                // 强杀进程
                safeModeManager.exitApp(true)
                return true
            }
            return false
        }
    }


}
