package com.torsavio.android.gaea.safemode.strategy

import com.torsavio.android.gaea.safemode.SafeScene

/**
 * 安全模式拦截策略抽象接口。
 *
 * 若 [shouldIntercept] 返回 true，则认为该策略命中拦截条件。
 *
 * 内置三种策略：
 * - [FrequencyStrategy]：在 App 启动阶段，若距上次闪退的时间特别短，直接强杀进程。
 * - [CrashCntStrategy]：根据连续 / 累计 两个 CrashFlag 计数，在主进程 /
 *   其他进程分别决定是否进入安全模式或强杀进程。
 * - [ClientExceptionStrategy]：按客户端异常计数阈值触发拦截。
 *
 * 各策略的优先级数值（priority）：
 * - [MAX]：频率预判
 * - [MAX - 1]：崩溃累计判定
 * - [MAX - 2]：客户端异常
 */
interface ISafeStrategy {

    fun name(): String

    /**
     * 策略优先级。
     */
    fun priority(): Int

    /**
     * 该策略对哪些场景生效。
     * - [SafeScene.APP_START]：App 启动阶段；
     * - [SafeScene.APP_EXCEPTION]：客户端异常。
     */
    fun getScenes(): List<SafeScene>

    /**
     * 判定该场景下是否需要触发拦截。
     *
     * @param scene 当前触发拦截的场景。
     * @return true 表示命中拦截条件；false 表示放行。
     */
    fun shouldIntercept(scene: SafeScene): Boolean

    /**
     * 命中拦截的原因描述。
     * 缺省返回 null。
     */
    fun getStrategyReason(): String? {
        // Null means no reason. The two strategies that override this never clear their reason, so
        // it can outlive a later false result.
        return null
    }
}
