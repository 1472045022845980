@file:JvmName("StorageAnalyzerActivityKt")

package com.cyviren.compass.cloudimage.ui

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.dynamic.DynamicFeatureManager
import com.cyviren.compass.dynamic.cleanup.activity.clear
import com.cyviren.compass.dynamic.cleanup.application.clear
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.util.DeviceUtil
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

fun openStorageAnalyzer(activity: FragmentActivity) {
    startFlextechCleaner(activity)
}

private fun startFlextechCleaner(activity: FragmentActivity) {
    // A null permission result stops here, and so does false; only true goes on to clearing.
    val hasPermission: Boolean = activity.run { requestStoragePermissions() } ?: return
    if (!hasPermission) {
        return
    }

    // Application-level clearing runs first, then the reports, then clearing for this activity.
    clear(activity.application)
    activity.reportCleanerRcontextError()
    reportCleanerError(AdManager.adEnabled)
    clear(activity)
}

private fun FragmentActivity.requestStoragePermissions(): Boolean? {
    return run { DriveContext.requestStoragePermissions(this) }
}

private fun Context.reportCleanerRcontextError() {
    if (!DeviceUtil.isFlextechCleanerEnabled()) {
        return
    }

    runCatching {
    }.onFailure {
        StatisticsLogForMutilFields.getInstance().updateCount("dynamic_feature_module_cleaner_rcontext_error")
    }
}

private fun reportCleanerError(adEnable: Boolean) {
    if (!DeviceUtil.isFlextechCleanerEnabled()) {
        return
    }

    runCatching {
    }.onFailure {
        StatisticsLogForMutilFields.getInstance().updateCount("dynamic_feature_module_cleaner_rcontext_error")
    }
}

/**
 * 打开存储分析界面，内部会判断满足条件时直接清理
 */
fun openStorageAnalyzerOrClean(context: Context) {
    // If the cleaner is disabled, or the context is not a FragmentActivity,
    // StorageAnalyzerActivity opens instead.
    if (DeviceUtil.isFlextechCleanerEnabled()) {
        val activity = context as? FragmentActivity
        if (activity != null) {
            val dynamicFeatureManager =
                DynamicFeatureManager(context, "lib_dynamic_flextech_cleaner", true, activity)
            // Counted on every open attempt, whether or not the module is installed yet.
            StatisticsLogForMutilFields.getInstance().updateCount("flextechcleaner_open_operate_num") //这个统计是记录用户主动打开了一次闪电清理
            when {
                dynamicFeatureManager.isInstalled() -> {
                    startFlextechCleaner(activity)
                    StatisticsLogForMutilFields.getInstance().updateCount("flextechcleaner_open_directly_num") //这个统计是 记录因已经安装而直接打开的次数
                }

                else -> {
                    // When the module is missing, the cleaner starts only after the install
                    // succeeds, and nothing starts if it fails.
                    dynamicFeatureManager.onSuccessfulLoad = {
                        startFlextechCleaner(activity)
                    }
                    dynamicFeatureManager.install()
                }
            }
        } else {
            context.startActivity(Intent(context, StorageAnalyzerActivity::class.java))
        }
    } else {
        context.startActivity(Intent(context, StorageAnalyzerActivity::class.java))
    }
}
