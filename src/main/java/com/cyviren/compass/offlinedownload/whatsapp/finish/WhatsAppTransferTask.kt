/*
 * A download task whose transmitter copies from a file or content URI. Both constructors forward
 * unchanged to DownloadTask, one from explicit fields and one from a stored cursor row.
 * createTransmitter builds the transfer config, repairs the remote URL and hands both to
 * CopyDownloadTransmitter.
 */
package com.cyviren.compass.offlinedownload.whatsapp.finish

import android.content.ContentResolver
import android.database.Cursor
import com.jaldevel.drive.db.transfer.contract.TransferContract
import com.jaldevel.drive.kernel.util.RFile
import com.cyviren.compass.log.transfer.ITransferCalculable
import com.cyviren.compass.transfer.task.DownloadTask
import com.cyviren.compass.transfer.transmitter.Transmitter
import com.cyviren.compass.transfer.transmitter.TransferConfig
import com.cyviren.compass.transfer.transmitter.p2p.OnP2PTaskListener
import com.cyviren.compass.transfer.transmitter.p2p.P2PTaskInfo
import com.cyviren.compass.transfer.transmitter.ratecaculator.impl.RateCalculatorBlock
import com.cyviren.compass.transfer.transmitter.ratelimiter.IRateLimitable

class WhatsAppTransferTask : DownloadTask {
    constructor(file: RFile?,
                accountId: String?,
                size: Long,
                token: String?,
                remoteUrl: String?,
                localPath: String?,):super(file,accountId,size,token,remoteUrl,localPath)

    constructor(cursor: Cursor?,
                rateLimiter: IRateLimitable?,
                accountId: String?,
                apiToken: String?,calculator:ITransferCalculable?) : super(cursor,rateLimiter,accountId,apiToken,calculator)

    override fun createTransmitter(
        contentResolver: ContentResolver?,
        taskInfo: P2PTaskInfo?,
        callback: OnP2PTaskListener?
    ): Transmitter {
        val config = TransferConfig.Builder()
            .setResumeEnabled(false)
            .setStatusCallback(ApkFinishCallback(contentResolver, accountId, taskId))
            .setRateCalculator(RateCalculatorBlock())
            .setRateLimiter(rateLimiter)
            .setTransferCalculator(calculator)
            .build()
        if(!remoteUrl.isNullOrEmpty()) {
            remoteUrl = if(remoteUrl!!.startsWith("content:/") && !remoteUrl!!.contains("content://")){
                remoteUrl?.replace("content:/","content://")
            }else remoteUrl
            remoteUrl = if(remoteUrl!!.startsWith("file://") && !remoteUrl!!.contains("file:///")){
                remoteUrl?.replace("file://","file:///")
            }else remoteUrl
        }
        return CopyDownloadTransmitter(
            taskId,
            remoteUrl,
            localFile,
            fileSize,
            config,
            contentResolver,
            TransferContract.DownloadTasks.buildUri(accountId)
        )

    }
}
