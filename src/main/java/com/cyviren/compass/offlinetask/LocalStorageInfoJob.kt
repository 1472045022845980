/*
 * Reads the free and total byte counts of external storage when the job runs and delivers them
 * through a ResultReceiver. performExecute runs the parent step first, then packs the pair into a
 * Bundle under "local_storage_info" and sends it with result code 1.
 */
package com.cyviren.compass.offlinetask

import android.os.Bundle
import android.os.Environment
import android.os.ResultReceiver
import android.os.StatFs
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.torsavio.kotlin.extension.e

class LocalStorageInfoJob(private val resultReceiver: ResultReceiver) :
    TimedJob("CalculateLocalStorageJob") {
    /**
     *  获取本地存储剩余容量和总容量
     */
    private fun getStorageSpace(): Pair<Long, Long> {
        try {
            val storageState = Environment.getExternalStorageState()
            if (Environment.MEDIA_MOUNTED == storageState) {
                val sdcardDir = Environment.getExternalStorageDirectory()
                val sf = StatFs(sdcardDir.path)
                val blockSize = sf.blockSizeLong
                val blockCount = sf.blockCountLong
                val availCount = sf.availableBlocksLong
                // The first value is available bytes and the second is total bytes. For example, a
                // block size of 4096 with 1000 available blocks gives 4,096,000 available bytes.
                return Pair(
                    availCount * blockSize,
                    blockCount * blockSize
                )
            }
        } catch (e: Exception) {
            e.message.e()
            return Pair(0L, 0L)
        }
        return Pair(0L, 0L)
    }

    override fun performExecute() {
        super.performExecute()
        val localStorageInfo = getStorageSpace()
        val data = Bundle()
        data.putSerializable("local_storage_info", localStorageInfo)
        resultReceiver.send(1, data)
    }
}
