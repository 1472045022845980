/*
 * Builds a single AppCommonParams on first use and returns the same instance after that. The CUID
 * and the version name and code fall back to empty strings when AdSdkInitializer has no params or
 * the package lookup throws.
 */
package com.torsavio.united.international.ads

import android.app.Application
import com.baidu.android.common.util.DeviceId
import com.torsavio.kotlin.extension.e
import com.torsavio.united.international.ads.init.AdSdkInitializer

/**
 * lazy caches whatever it first builds, so a call made before AdSdkInitializer has params keeps
 * the empty values for the rest of the process.
 */
private val appCommonParamsLazy = lazy {
    val cuid = AdSdkInitializer.getParams()?.let {
        DeviceId.getCUID(it.applicationContext)
    } ?: ""
    val pair = AdSdkInitializer.getParams()?.let {
        getVersionInfo(it.applicationContext)
    } ?: ("" to "")
    AppCommonParams(cuid, pair.first, pair.second)
}

private fun getVersionInfo(app: Application): Pair<String, String> {
    return try {
        with(app.packageManager.getPackageInfo(app.packageName, 0)) {
            versionName to versionCode.toString()
        }
    } catch (e: Exception) {
        e(e, null)
        "" to ""
    }
}

fun getAppCommonParams() = appCommonParamsLazy.value
