/*
 * Decides what happens to a caught throwable: rethrow it, drop it, hand it to the safe-mode
 * manager, or record it in Firebase Crashlytics. `report` checks the remote ignore list first.
 * Only unmatched throwables reach `reportToSafeMode`, and only the "looper" and "gaea" pages count
 * there. Crashlytics records the exception only when that step returns false.
 */
package com.cyviren.compass.crash

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torsavio.android.gaea.safemode.SafeModeManager
import com.torsavio.android.gaea.safemode.SafeScene
import com.torsavio.kotlin.extension.e

/**
 * 统一异常上报中枢。
 *
 * 负责两件事：
 *  1. 与安全模式联动（reportToSafeMode）—— page 为 looper / gaea 时记录到安全模式计数；
 *  2. 走忽略名单过滤，剩余异常通过 FirebaseCrashlytics 上报 Firebase。
 *
 * 入口：[report]。
 */
object CrashReporter {

    /**
     * Records the exception under APP_EXCEPTION before asking whether that scene should be
     * intercepted. Any other page returns false without touching the manager.
     */
    private fun reportToSafeMode(page: String, exception: Throwable): Boolean {
        return when (page) {
            "looper", "gaea" -> {
                // Same calls as LooperCatcher.recordException / isIntercepted, made directly.
                SafeModeManager.getInstanceLazy().onException(exception, SafeScene.APP_EXCEPTION)
                SafeModeManager.getInstanceLazy().shouldIntercept(SafeScene.APP_EXCEPTION)
            }

            else -> false
        }
    }

    /**
     * 统一异常上报入口。
     *
     * 命中忽略名单时按规则重抛或吞掉，否则上报。
     */
    @JvmStatic
    fun report(page: String, throwable: Throwable) {
        // 按类名精确匹配，keyword 非空时还需 message 包含该关键字（忽略大小写）
        val matched = CrashCatcherConfig.getInstance().ignoreList?.find {
            // The first rule whose name equals the exact runtime class name wins, so subclasses
            // never match. For example, a rule "java.lang.IllegalStateException" with keyword
            // "timeout" matches an IllegalStateException whose message says "Read Timeout". It
            // does not match one with a null message.
            it.name == throwable.javaClass.name &&
                (it.keyword.isNullOrEmpty() ||
                    throwable.message?.contains(it.keyword ?: "", ignoreCase = true) == true)
        }
        // A match ends handling here, so ignored throwables never reach safe mode or Crashlytics.
        // Level 1 sends the original throwable back out to the caller.
        if (matched != null) {
            if (matched.shouldRethrow()) {
                throw throwable
            }
            return
        }
        kotlin.runCatching {
            // An Error or other non-Exception throwable is wrapped, so its text is what the cause
            // lookup below reports.
            val exception = throwable as? Exception ?: Exception(throwable)

            if (!reportToSafeMode(page, throwable)) {
                val exceptionType = exception.cause?.toString() ?: exception.toString()
                FirebaseCrashlytics.getInstance().setCustomKey("exceptionType", exceptionType)
                FirebaseCrashlytics.getInstance().recordException(exception)
            }
        }.onFailure {
            it.e()
        }
    }
}
