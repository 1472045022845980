/*
 * Declares the file operations used by the files feature: renaming, offline-status handling,
 * content URI lookup, downloads and listing a folder with its children. Most results come back as
 * LiveData of Result for callers to observe. The media-meta and download calls return nothing, and
 * media metas are delivered through the supplied ResultReceiver.
 */
package com.cyviren.compass.files.domain

import android.net.Uri
import android.os.ResultReceiver
import androidx.lifecycle.LiveData
import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.service.Result

interface IFiles {
    fun renameFile(commonParameters: CommonParameters, newName: String): LiveData<Result<Boolean>>
    /**
     * The offline status is a plain Int keyed by a short dlink string, not by a CloudFile.
     */
    fun updateOfflineStatus(offlineStatus: Int, shortDlink: String): LiveData<Result<Boolean>>
    fun getOfflineStatus(file: CloudFile): LiveData<Result<Boolean>>
    fun deleteOfflineTask(taskId: Int, providerUrl: String): LiveData<Result<Boolean>>
    fun getContentUris(paths: ArrayList<String>): LiveData<Result<List<Uri>>>
    /**
     * Either fsIds or paths may be null; the parameters mirror the GetMediaInfoMetasJob
     * constructor, and the outcome arrives on receiver.
     */
    fun getMediaInfoMetas(
        receiver: ResultReceiver,
        fsIds: ArrayList<String>?,
        paths: ArrayList<String>?,
        getDlink: Boolean,
        fromSafeBox: Boolean,
        commonParameters: CommonParameters,
    )

    fun downloadFiles(
        commonParameters: CommonParameters,
        content: ArrayList<SimpleFileInfo>?,
        savePath: String?,
        pathOnCloud: String?
    )
    /**
     * Results pair the parent folder with its listed children.
     */
    fun getFilesWithParent(
        parentFile: CloudFile,
        getOfflineSubFiles: ArrayList<CloudFile>
    ): LiveData<Result<Pair<CloudFile, List<CloudFile>>>>
    fun getFileWithChildren(file: CloudFile): LiveData<Result<Pair<CloudFile, List<CloudFile>>>>
}
