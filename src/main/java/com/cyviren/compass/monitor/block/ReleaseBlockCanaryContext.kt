/*
 * Release BlockCanary setup that treats main-thread stalls longer than two seconds as blocks and
 * drops repeats that come within three seconds. For each block it accepts, it uploads the report
 * text to Firebase Storage when uploading is enabled and always reports a monitoring event. Upload
 * results are only logged through the listener helpers.
 */
package com.cyviren.compass.monitor.block

import android.content.Context
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.github.moduth.blockcanary.BlockCanaryContext
import com.github.moduth.blockcanary.internal.BlockInfo
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.UploadTask
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.united.clientmonitor.core.ClientMonitorEvent

@Tag("ReleaseBlockCanaryContext")
internal class ReleaseBlockCanaryContext(private val uploadEnabled: Boolean) : BlockCanaryContext() {
    /**
     * Time of the last accepted block in milliseconds; -1 lets the first block through.
     */
    private var lastBlockTime = -1L

    override fun onBlock(context: Context?, blockInfo: BlockInfo?) {

        if (context == null || blockInfo == null) {
            return
        }

        // Example: with blocks at 5000 ms and 8000 ms the gap is 3000, which is at most 3000, so
        // the second block is dropped.
        if (lastBlockTime > 0 && System.currentTimeMillis() - lastBlockTime <= 3 * 1000) {
            "block duplicate".e()
            return
        }

        lastBlockTime = System.currentTimeMillis()

        if (uploadEnabled) {
            val findAppStackLine = blockInfo.findAppStackLine(context.applicationContext)
            // The report is stored at BlockStack/versionName/timeStart_line.txt, and the line part
            // is the text "null" when no "com." line is found.
            val fileName = blockInfo.timeStart + "_" + findAppStackLine + ".txt";
            val storageRef = FirebaseStorage.getInstance().reference.child("BlockStack").
                child(blockInfo.versionName).child(fileName)
            val uploadTask =
                storageRef.putBytes(blockInfo.toString().toByteArray())
            uploadTask
                .addOnFailureListener {
                    logFailure(it)
                }
                .addOnSuccessListener {
                    logSuccess(it)
                }
                .addOnProgressListener {
                    logProgress(it)
                }
        }
        // This event is sent for every block that passes the duplicate check, whether or not
        // uploading is enabled.
        val event = ClientMonitorEvent("block_rate_monitor_v2_v2")
        event.report(context, blockInfo.versionCode)
    }

    override fun provideQualifier(): String = BaseShellApplication.getContext().getString(R.string.app_name)

    override fun displayNotification(): Boolean = false

    override fun provideBlockThreshold() = 2 * 1000

    override fun stopWhenDebugging() = false

    private fun logFailure(exception: java.lang.Exception?) {
        exception.d()
    }

    private fun logSuccess(snapshot: UploadTask.TaskSnapshot?) {
        snapshot.d()
    }

    private fun logProgress(snapshot: UploadTask.TaskSnapshot?) {
        snapshot.d()
    }
}
