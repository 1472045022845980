package com.cyviren.compass.transfer.task.download.request.model

import com.jaldevel.drive.cloudfile.base.IDownloadable
import com.cyviren.compass.transfer.base.Processor
import com.cyviren.compass.transfer.base.entity.TransferDataSource
import com.cyviren.compass.transfer.base.entity.TransferFileInfo
import com.cyviren.compass.transfer.base.entity.TransferSourceRange
import com.cyviren.compass.offlinedownload.whatsapp.finish.DownloadTaskGenerator
import com.cyviren.compass.transfer.task.IDownloadProcessorFactory
import com.cyviren.compass.transfer.task.download.DownloadProcessorFactory

/**
 * The processor factory of one url download: the file is saved in [dataSource]'s folder, an
 * earlier task for the same url and size is found again, and [addTaskListener] decides whether a
 * task may be added. [downloadType] tells the kind of download it was started as.
 */
class TransferTaskRequest(
    val dataSource: TransferDataSource,
    val sourceRange: TransferSourceRange,
    private val addTaskListener: Processor.OnAddTaskListener,
    val downloadType: Int,
) : IDownloadProcessorFactory {

    override fun create(
        downloadable: IDownloadable?,
        wifiOnly: Boolean,
        accountId: String?,
        userID: String?,
        delayTime: Int
    ): Processor? {
        // The file goes into the request's folder under its own name.
        val file = downloadable?.let {
            TransferFileInfo(
                url = it.fileDlink ?: sourceRange.url,
                name = it.fileName ?: "",
                size = it.size,
                parentPath = dataSource.path
            )
        }
        return DownloadProcessorFactory(
            DownloadTaskGenerator(sourceRange.url, sourceRange.size), null, addTaskListener
        ).create(file, wifiOnly, accountId, userID, delayTime)
    }
}
