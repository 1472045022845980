/*
 * Debug BlockCanary setup that handles each reported block with its own notification and turns the
 * library's notification off. onBlock drops any block that comes within two seconds of the last
 * one it handled. It uploads the report only when the ReportBlockStack preference allows it, and
 * it builds an intent that opens DisplayActivity at the block's start time. The upload runs in a
 * background coroutine. The coroutine first saves the report through saveBlockInfoToFile and then
 * sends that file.
 */
package com.cyviren.compass.monitor.block

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.github.moduth.blockcanary.BlockCanaryContext
import com.github.moduth.blockcanary.internal.BlockInfo
import com.github.moduth.blockcanary.ui.DisplayActivity
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.extdownload.uploadExternalFile
import com.cyviren.compass.util.PreferenceHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class DebugBlockCanaryContext : BlockCanaryContext() {
    /**
     * Time of the last handled block in milliseconds; -1 means none yet, so the first block always
     * passes the duplicate check.
     */
    private var lastNotifyTime = -1L

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onBlock(context: Context?, blockInfo: BlockInfo?) {
        if (context == null || blockInfo == null) {
            return
        }
        // Example: a block handled at 10000 ms and another at 11500 ms gives a gap of 1500, which
        // is at most 2000, so the second block is dropped.
        if (lastNotifyTime > 0 && System.currentTimeMillis() - lastNotifyTime <= 2 * 1000) {
            "block duplicate".e()
            return
        }
        lastNotifyTime = System.currentTimeMillis()

        // The upload happens only when the stored value is a Boolean true; a missing or
        // non-Boolean value skips it.
        val ReportBlockStack = PreferenceHelper.get(context, "ReportBlockStack")
        if (ReportBlockStack is Boolean && ReportBlockStack) {
            uploadStackToServer(context, blockInfo)
        }
        val intent = Intent(context, DisplayActivity::class.java)
        intent.putExtra("show_latest", blockInfo.timeStart)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        // Request code 1 with FLAG_UPDATE_CURRENT means each new block replaces the extras of the
        // earlier pending intent.
        val pendingIntent =
            PendingIntent.getActivity(
                context,
                1,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        val contentTitle = context.getString(R.string.blockCanaryNotificationTitle, blockInfo.timeStart)
        val contentText = context.getString(R.string.blockCanaryNotificationText)
        showNotification(context, contentTitle, contentText, pendingIntent)
    }

    override fun provideQualifier(): String = BaseShellApplication.getContext().getString(R.string.app_name) + "Debug"

    override fun displayNotification(): Boolean = false

    /**
     * In debug builds, main-thread work longer than 300 ms counts as a block.
     */
    override fun provideBlockThreshold() = 300

    override fun stopWhenDebugging() = false

    private fun showNotification(
        context: Context, contentTitle: String,
        contentText: String, pendingIntent: PendingIntent
    ) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = NotificationCompat.Builder(context, context.packageName)
            .setSmallIcon(R.drawable.block_canary_notification)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        // The channel id is the package name, the same id given to the builder, and the channel
        // must exist on Android O and later before notify is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(
                    context.packageName, "BlockCanary",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }

        // A fixed id makes each new block notification replace the previous one.
        manager.notify(0x901, notification)
    }

    private fun uploadStackToServer(context: Context, blockInfo: BlockInfo) {
        GlobalScope.launch(Dispatchers.IO) {
            val filePath = saveBlockInfoToFile(
                context.applicationContext,
                blockInfo
            )
            // The upload is tried only when saving returned a path that is not blank.
            if (filePath.isNullOrBlank().not()) {
                uploadExternalFile(
                    context,
                    "http://203.0.113.25:8864/upload.php?appName=ios_CI_demoapp/devuser",
                    filePath ?: "", {
                        "block file upload failed".e()
                    }, {
                        "block file upload success".e()
                    })
            }
        }
    }

}
