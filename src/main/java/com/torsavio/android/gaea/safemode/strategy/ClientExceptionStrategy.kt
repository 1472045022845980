/*
 * Decides, only for the APP_EXCEPTION scene, whether the record the CrashStrategy store keeps for
 * that scene has reached either client-exception limit from CrashConfig. It only reads counts. On
 * a hit it remembers which counter matched, so getStrategyReason can report it.
 */
package com.torsavio.android.gaea.safemode.strategy

import com.torsavio.android.gaea.safemode.SafeModeManager
import com.torsavio.android.gaea.safemode.SafeScene
import com.torsavio.android.gaea.safemode.model.CrashConfig
import com.torsavio.android.gaea.safemode.utils.SafeModeLogger

/**
 * 客户端异常策略：按阈值决定是否进入安全模式。
 *
 * 只在 [SafeScene.APP_EXCEPTION] 场景下生效；命中条件为以下任一：
 * - 连续快速异常次数（[CrashFlag.crashQuickCnt]）达到 [CrashConfig.clientExceptionQuickCrashCount]；
 * - 总异常次数（[CrashFlag.crashToTalCnt]）达到 [CrashConfig.clientExceptionCrashCount]。
 */
internal class ClientExceptionStrategy(
    safeModeManager: SafeModeManager,
    private val store: CrashStrategy,
    private val config: CrashConfig
) : ISafeStrategy {

    override fun name(): String {
        return "ClientExceptionStrategy"
    }

    override fun priority(): Int {
        return Int.MAX_VALUE - 2
    }

    override fun getScenes(): List<SafeScene> {
        return listOf(SafeScene.APP_EXCEPTION)
    }

    private var strategyReason: String? = null
    override fun getStrategyReason(): String? {
        return strategyReason
    }

    override fun shouldIntercept(scene: SafeScene): Boolean {

        val crashFlag = store.getSceneRecord(scene)
        SafeModeLogger.log(crashFlag, "ClientExceptionStrategy flag")

        // The quick count is checked first, so when both limits are reached the reason is
        // "crashQuickCnt". With the defaults, a quick count of 5 or more hits.
        if (crashFlag.crashQuickCnt >= config.clientExceptionQuickCrashCount) {
            strategyReason = "crashQuickCnt"
            return true
        }

        // With the default limit of 30, a record whose total count is 30 or more hits here, even
        // if its quick count is low.
        if (crashFlag.crashToTalCnt >= config.clientExceptionCrashCount) {
            strategyReason = "crashToTalCnt"
            return true
        }

        return false
    }
}
