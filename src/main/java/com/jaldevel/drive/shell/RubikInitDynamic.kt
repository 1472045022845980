/*
 * Registers the route aggregates of feature modules with RouteRegistry by class name. A config
 * flag decides whether this runs on a background IO coroutine or on the calling thread.
 * initOnDemandFeatureModule always registers the document aggregate first and the cleaner
 * aggregate second. Each install function swallows any Throwable thrown during registration and
 * logs only when it is a DevelopException.
 */
package com.jaldevel.drive.shell

import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.debug.DevelopException
import com.cyviren.compass.config.ConfigStore
import app.route.registry.RouteRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 业务聚合
 */
fun initOnDemandFeatureModule() {
    // Kept as a lambda so the same document-then-cleaner sequence runs on whichever thread is
    // chosen below.
    val initMethod = {
        val registry = RouteRegistry
        //业务路由映射
        registry.installDocumentAggregate()
        //清理大师
        registry.installCleanerAggregate()
    }
    // When the flag is false, registration moves to the background, so callers cannot assume the
    // routes exist when this function returns.
    val useCoroutine = !ConfigStore.getBool("dynamic_module_init_sync");
    if (useCoroutine) {
        // GlobalScope ties the job to no lifecycle; it runs on the IO dispatcher while this
        // function returns at once.
        GlobalScope.launch(Dispatchers.IO) {
            initMethod()
        }
    } else {
        initMethod()
    }
}

//#region 动态功能模块聚合路由注册

fun RouteRegistry.installCleanerAggregate() {
    try {
        // The aggregate is found by its fully qualified name, so a missing class only fails at run
        // time, where it is caught below.
        registerByClassName("rubik.generate.aggregate.jaldevel_com_jaldevel_drive_flextech_cleaner.CleanerAggregate")
    } catch (t: Throwable) {
        // Only a DevelopException is logged; any other Throwable, such as a plain
        // ClassNotFoundException, is dropped without a trace.
        if (t is DevelopException) {
            e("ClassNotFoundException in Rubik.init")
        }
    }
}

fun RouteRegistry.installDocumentAggregate() {
    try {
        registerByClassName("rubik.generate.aggregate.jaldevel_com_jaldevel_drive_document.DocumentAggregate")
    } catch (t: Throwable) {
        if (t is DevelopException) {
            e("ClassNotFoundException in Rubik.init")
        }
    }
}

fun RouteRegistry.installLibBusinessShareResource() {
    try {
        registerByClassName("rubik.generate.aggregate.jaldevel_com_synetor_drive_lib_business_share_resource.LibBusinessShareResourceAggregate")
    } catch (t: Throwable) {
        if (t is DevelopException) {
            e("ClassNotFoundException in Rubik.init")
        }
    }
}
//endregion
