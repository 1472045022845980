/*
 * Installs the shared business resource routes through RouteRegistry until one install succeeds.
 * The install runs on the calling thread when the remote flag dynamic_module_init_sync is true,
 * and on an IO coroutine otherwise.
 */
package com.cyviren.compass.base

import com.jaldevel.drive.shell.installLibBusinessShareResource
import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.statistics.StatisticsReporter
import com.torsavio.kotlin.extension.e
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.route.registry.RouteRegistry
import java.util.concurrent.atomic.AtomicBoolean

@Volatile
private var initialized = false

private val installing = AtomicBoolean(false)

internal fun setInitialized(value: Boolean) {
    initialized = value
}

/**
 * 初始化动态模块
 */
fun initShareResourcesModule() {
    val initMethod = {
        try {
            RouteRegistry.installLibBusinessShareResource()
            setInitialized(true)
        } catch (e: Exception) {
            e.e()
            StatisticsReporter.reportEvent("prefetch_share_resources_data_error")
        } finally {
            installing.set(false)
        }
    }
    // The volatile flag stops calls after a success, and compareAndSet lets only one caller start
    // an install; since finally always clears installing, a failed install can be retried by a
    // later call.
    if (!initialized && installing.compareAndSet(false, true)) {
        if (RemoteConfigHolder.getBoolean("dynamic_module_init_sync")) initMethod() else GlobalScope.launch(Dispatchers.IO) { initMethod() }
    }
}
