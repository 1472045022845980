/*
 * Sets up the application startup in a fixed order: router logging first, then generated route
 * initialization, then base application setup, and finally business startup.
 */
package com.jaldevel.drive.shell

import com.cyviren.compass.JaldevelApplication
import com.cyviren.compass.business.BusinessStartup
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.debug.DebugSwitch
import com.torsavio.united.core.debug.DevelopException
import app.route.registry.RouteRegistry

@Tag("ShellApplication")
class ShellApplication : JaldevelApplication() {

    override fun onCreate() {
        // 配置 Rubik 日志输出
        RouteRegistry.configureLogger {
            setDebugHandler {
                d(it)
            }
            // Errors are always logged. When both Logger.enable and the debug switch are on, the
            // error is rethrown as a DevelopException that wraps it, or its text when it is null.
            setErrorHandler { msg, error ->
                e(msg)
                if (Logger.enable && (DebugSwitch.isEnabled())) {
                    throw error?.let { DevelopException(it) } ?: DevelopException(error.toString())
                }
            }
        }
        // Routes are initialized before super.onCreate, and BusinessStartup.init runs last, after
        // the base class setup.
        rubik.generate.shell.init(RouteRegistry)
        super.onCreate()
        BusinessStartup.init()
    }
 
}
