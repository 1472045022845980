/*
 * Treats an APP_START that comes very soon after the last recorded crash as a hit. It reads
 * crashTime from the store's record, and when the gap is within frequencyMinGap it calls exitApp
 * with no argument before returning true.
 */
package com.torsavio.android.gaea.safemode.strategy

import com.torsavio.android.gaea.safemode.SafeModeManager
import com.torsavio.android.gaea.safemode.SafeScene
import com.torsavio.android.gaea.safemode.model.CrashConfig
import com.torsavio.android.gaea.safemode.utils.Clock
import com.torsavio.android.gaea.safemode.utils.SafeModeLogger
import com.torsavio.android.gaea.safemode.utils.ProcessUtils

/**
 * 启动频率策略。
 *
 * 触发场景（[SafeScene.APP_START]）：
 * 若距离上次闪退的时间在 (0, [CrashConfig.frequencyMinGap]] 之内，
 * 调用 [SafeModeManager.exitApp] 强制杀进程，并返回命中拦截。
 */
internal class FrequencyStrategy(
    private val safeModeManager: SafeModeManager,
    private val store: CrashStrategy,
    private val crashConfig: CrashConfig
) : ISafeStrategy {

    override fun name(): String {
        return "FrequencyStrategy"
    }

    override fun priority(): Int {
        return Int.MAX_VALUE
    }

    override fun getScenes(): List<SafeScene> {
        return listOf(SafeScene.APP_START)
    }

    override fun shouldIntercept(scene: SafeScene): Boolean {
        val now = Clock.now()
        val crashTimeTemp: Long = store.getSceneRecord().crashTime
        SafeModeLogger.log( crashTimeTemp, "FrequencyStrategy")
        val delta = now - crashTimeTemp
        // The range is inclusive at both ends. With the default 1500 ms, a crash at 10000 and a
        // start at 11200 give a delta of 1200 and a hit. A crashTime of 0 gives a huge delta and
        // no hit, and a delta of 0 or below never hits.
        val result = delta in 1..crashConfig.frequencyMinGap
        SafeModeLogger.log(
            "fast crash:$delta result:$result process:${ProcessUtils.currentProcessName()}",
            "FrequencyStrategy"
        )
        if (result) { // 距上次闪退时间过短，强杀进程
            safeModeManager.exitApp()
        }
        return result

    }
}
