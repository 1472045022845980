/*
 * Forwards each call made on a reflection proxy to the wrapped target. Failures of
 * reportSizeConfigurations are logged, reported as an event and swallowed; any other failure is
 * logged and rethrown.
 */
package com.cyviren.compass.util

import com.torsavio.kotlin.extension.e
import com.cyviren.compass.statistics.reportEvent
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class ActivityManagerProxy(private val target: Any) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method?, args: Array<Any>?): Any? {
        return if ("reportSizeConfigurations" == method?.name) {
            try {
                return if (args == null) {
                    method.invoke(target)
                } else {
                    method.invoke(target, *args)
                }
            } catch (e: Exception) {
                e(e)
                reportEvent("report_size_configurations_exception")
                // Returning Unit lets the caller carry on as if the call had completed.
                Unit
            }
        } else {
            try {
                return if (args != null) method?.invoke(target, *args) else method?.invoke(target)
            }catch (e: Exception) {
                e(e)
                // The exception thrown by the target itself is unwrapped from
                // InvocationTargetException, so callers see it rather than the reflection wrapper.
                throw (e as? InvocationTargetException)?.targetException ?: e
            }
        }
    }
}
