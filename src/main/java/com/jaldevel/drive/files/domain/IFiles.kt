/*
 * Declares file operations on local paths and cloud files. Most calls return LiveData wrapping a
 * Result, so callers observe the outcome asynchronously. uploadFiles and deleteFiles return
 * nothing.
 */
package com.jaldevel.drive.files.domain

import android.net.Uri
import android.os.ResultReceiver
import androidx.lifecycle.LiveData
import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.service.Result
import kotlin.Pair

interface IFiles {
    fun getFileUris(paths: ArrayList<String>): LiveData<Result<List<Uri>>>

    fun checkFileExists(commonParameters: CommonParameters, path: String): LiveData<Result<Boolean>>

    /**
     * Returns no LiveData or callback, so the caller gets no upload result from this call.
     */
    fun uploadFiles(
        commonParameters: CommonParameters, files: ArrayList<SimpleFileInfo>, destPath: String, source: String)

    fun renameFile(fid: Int, newFilename: String): LiveData<Result<Boolean>>

    fun createDirectory(size: Int, path: String): LiveData<Result<Boolean>>

    fun getFileWithChildren(cloudFile: CloudFile): LiveData<Result<Pair<CloudFile, List<CloudFile>>>>

    fun getFileWithSiblings(filePath: CloudFile, siblings: ArrayList<CloudFile>): LiveData<Result<Pair<CloudFile, List<CloudFile>>>>

    fun removeFile(cloudFileList: CloudFile?): LiveData<Result<Boolean>>

    /**
     * Nothing is returned, so the outcome can reach the caller only through the supplied
     * ResultReceiver.
     */
    fun deleteFiles(receiver: ResultReceiver, fileNameList: ArrayList<String>, dialogMessageList: ArrayList<String>,
                    isHidden: Boolean, isNotShowResultTips: Boolean, commonParameters: CommonParameters)
}
