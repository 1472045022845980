package com.cyviren.compass.offlinedownload.whatsapp.finish

import com.jaldevel.drive.cloudfile.base.IDownloadable
import com.cyviren.compass.transfer.base.FileInfo
import com.cyviren.compass.transfer.base.IFileInfoGenerator
import com.cyviren.compass.transfer.base.ITaskGenerator
import com.cyviren.compass.transfer.base.Processor
import com.cyviren.compass.transfer.task.IDownloadProcessorFactory
import com.cyviren.compass.transfer.task.download.DownloadTaskRecorder
import com.cyviren.compass.ui.personalpage.download.processor.NotifyProcessor

/**
 * Processors for saving a WhatsApp status file: a file that already has a task (same Uri and
 * size, found by the task generator) only wakes the download engine again; any other file gets a
 * new task of transmitter type "7", which the engine runs as a WhatsAppTransferTask that copies
 * the file from its Uri.
 */
class WhatsAppProcessorFactory(
    private val fileInfoGenerator: IFileInfoGenerator,
    private val taskGenerator: ITaskGenerator,
    private val addTaskListener: Processor.OnAddTaskListener,
    private val priority: Int
) : IDownloadProcessorFactory {

    override fun create(
        downloadable: IDownloadable?,
        overwrite: Boolean,
        accountId: String?,
        userId: String?,
        delayTime: Int
    ): Processor? {
        // Without file info there is nothing to add.
        val fileInfo = fileInfoGenerator.createFileInfo(downloadable) ?: return null
        val task = taskGenerator.generateTask(downloadable, accountId, userId)
        val processor: Processor = if (task != null) {
            NotifyProcessor(task)
        } else {
            NewWhatsAppTaskProcessor(fileInfo, overwrite, accountId, userId, priority)
        }
        processor.setOnAddTaskListener(addTaskListener)
        return processor
    }

    private class NewWhatsAppTaskProcessor(
        private val fileInfo: FileInfo,
        private val overwrite: Boolean,
        private val accountId: String?,
        private val userId: String?,
        private val priority: Int
    ) : Processor() {

        override fun process() {
            val task = WhatsAppTransferTask(
                fileInfo.localFile, fileInfo.remoteUrl, fileInfo.size, null, accountId, userId
            )
            task.setTransmitterType(WHATS_APP_TRANSMITTER_TYPE)
            if (priority > 0) {
                task.priority = priority
            }
            DownloadTaskRecorder(accountId, userId).add(task, overwrite, addTaskListener)
            processListener?.onTaskProcessed(task.taskId, fileInfo)
        }
    }

    private companion object {
        /** The transmitter type that DownloadTaskQuery turns into a WhatsAppTransferTask. */
        const val WHATS_APP_TRANSMITTER_TYPE = "7"
    }
}
