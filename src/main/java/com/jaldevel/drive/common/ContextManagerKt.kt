@file:JvmName("ContextManagerKt")

package com.jaldevel.drive.common

import android.content.Context
import com.jaldevel.drive.common.component.ComponentManager

/**
 * 通过上下文获取管理类
 */
fun <T : Any> Context.findManager(managerClass: Class<T>): T? {
    val baseActivityCallback = ComponentManager.getInstance().activityCallback
    // Null when there is no activity callback or the component is not of the requested type.
    return baseActivityCallback?.getComponent(managerClass.name) as? T
}

/** [findManager] in the call form that takes the context as its first argument. */
@JvmName("findManagerOf")
fun <T : Any> findManager(context: Context, managerClass: Class<T>): T? = context.findManager(managerClass)

/** The service registered under [serviceClass]'s name, reached through [context] as [findManager] does. */
fun <T : Any> getService(context: Context, serviceClass: Class<T>): T? = context.findManager(serviceClass)
