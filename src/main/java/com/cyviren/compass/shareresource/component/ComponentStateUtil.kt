/*
 * Reports and changes whether an app component is enabled through PackageManager.
 * isComponentEnabled can read a component of any package: an explicit setting decides first, and
 * otherwise the manifest declaration read from the package info decides. setComponentEnabled
 * writes an explicit enabled or disabled state, and only for components of the calling context's
 * own package.
 */
@file:JvmName("ComponentStateUtil")

package com.cyviren.compass.shareresource.component

import android.content.ComponentName
import android.content.Context
import android.content.pm.ComponentInfo
import android.content.pm.PackageManager

fun isComponentEnabled(pm: PackageManager, packageName: String, className: String): Boolean {
    // Only the two explicit states return directly. Any other value, such as a user-disabled
    // state, falls to the else branch and yields false.
    return when (pm.getComponentEnabledSetting(ComponentName(packageName, className))) {
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED -> false
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> true
        PackageManager.COMPONENT_ENABLED_STATE_DEFAULT -> {
            // No explicit state set, so fall back to the state declared in the manifest
            try {
                // GET_DISABLED_COMPONENTS makes components disabled in the manifest appear in
                // these arrays, so their own flag can be read.
                val packageInfo = pm.getPackageInfo(
                    packageName,
                    PackageManager.GET_ACTIVITIES or
                            PackageManager.GET_RECEIVERS or
                            PackageManager.GET_PROVIDERS or
                            PackageManager.GET_SERVICES or
                            PackageManager.GET_DISABLED_COMPONENTS
                )
                val components = mutableListOf<ComponentInfo>().also {
                    // Each array is null when the package declares no component of that kind,
                    // hence a check before each append.
                    if (packageInfo.activities != null) {
                        it += packageInfo.activities
                    }
                    if (packageInfo.services != null) {
                        it += packageInfo.services
                    }
                    if (packageInfo.providers != null) {
                        it += packageInfo.providers
                    }
                    if (packageInfo.receivers != null) {
                        it += packageInfo.receivers
                    }
                }
                // A class name not found among activities, services, providers or receivers
                // reads as disabled.
                components.find { it.name == className }?.isEnabled ?: false
            } catch (e: PackageManager.NameNotFoundException) {
                // A package that is not installed reads as disabled.
                false
            }
        }
        else -> false
    }
}

fun setComponentEnabled(context: Context, className: String,  enable: Boolean) {
    // ComponentName(context, className) binds the context's own package. DONT_KILL_APP keeps the
    // process running after the change, and a null packageManager makes the call do nothing.
    context.packageManager?.setComponentEnabledSetting(
        ComponentName(context, className),
        if (enable) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        PackageManager.DONT_KILL_APP
    )
}
