/*
 * Loads one page of a safe box directory listing from the server, delivers it to the caller and
 * caches it in a content provider. The directory comes from the CloudFile stored in the bundle.
 * Its filePath, the start/count window and the bundle's token are passed to
 * FileManagerApi.getFileList together with the inner parser. The parser decodes the JSON reply and
 * links each entry to the directory. It posts the list and then replaces the cached rows for that
 * directory. Results reach the receiver on the main thread: code 1 carries the list, and code 2
 * carries an empty list.
 */
package com.cyviren.compass.safebox.job

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.text.TextUtils

import com.jaldevel.drive.cloudfile.io.FileManagerApi
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.io.model.GetDirectoryFileListResponse
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.architecture.net.NetResponse
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable
import com.jaldevel.drive.network.base.CommonParameters
import com.google.gson.Gson
import com.torsavio.kotlin.extension.invoke
import com.cyviren.compass.files.safebox.buildUri
import com.cyviren.compass.files.safebox.deleteByParentPath
import com.cyviren.compass.files.safebox.getInsertValueFromCloudFile

import org.json.JSONException

class LoadSafeFilesJob(
    private val context: Context,
    private val commonParams: CommonParameters,
    private val start: Int,
    private val count: Int,
    private val bundle: Bundle,
    private val receiver: ResultReceiver
) : TimedJob("LoadSafeFilesJob") {
    override fun performExecute() {
        super.performExecute()
        // Without a file there is no directory path to list, so a failure with an empty list is
        // posted immediately.
        val file = bundle.getParcelable<CloudFile>("com.jaldevel.EXTRA_FILE_BEAN")
        try {
            if (file == null) {
                postResult(2, ArrayList(), receiver)
                return
            }
            val parent = file.filePath
            // Sorting is fixed to the "time" field, with order and isCategory both true. The
            // returned errno is ignored here, because results reach the receiver through the
            // parser.
            fetchDirectoryList(
                parent, start, count,
                "time", true, true,
                SafeBoxDirectoryFileListParse(file, receiver, commonParams.uid)
            )
        } catch (exp: Exception) {
            postResult(2, ArrayList(), receiver)
        }
    }

    /**
     * 从服务端拉取文件列表
     */
    private fun fetchDirectoryList(
        path: String?, start: Int, count: Int,
        orderField: String?, order: Boolean,
        isCategory: Boolean, processor: IApiResultParseable<Int>
    ): Int {
        // The value -1 remains the result only when getFileList throws a JSONException, and a
        // failure is posted in that case as well.
        var errno = -1
        try {
            val token = bundle.getString("token", "")
            errno = FileManagerApi(commonParams.bduss, commonParams.uid)
                .getFileList(
                    path, start, count, orderField, order, isCategory,
                    token, processor
                )
        } catch (ignored: JSONException) {
            postResult(2, ArrayList(), receiver)
        }
        return errno
    }

    /**
     * 在主线程回传结果，code 为 1 表示成功，2 表示失败
     */
    private fun postResult(code: Int, list: ArrayList<CloudFile>, receiver: ResultReceiver) {
        // Posting to a Handler on the main looper means the receiver is called on the main thread,
        // whatever thread ran the job.
        Handler(Looper.getMainLooper()).post {
            sendBundleResult(list, receiver, code)
        }
    }

    private fun sendBundleResult(
        dataList: ArrayList<CloudFile>,
        receiver: ResultReceiver, code: Int
    ) {
        val data = Bundle()
        // The list always goes under the same RESULT key, and the code is passed as the
        // ResultReceiver result code.
        data.putParcelableArrayList("com.jaldevel.drive.RESULT", dataList)
        receiver.send(code, data)
    }

    /**
     * This is an inner class so it can use the outer job's postResult and context for posting
     * results and writing the cache.
     */
    inner class SafeBoxDirectoryFileListParse(
        private val currentCloudFile: CloudFile,
        private val receiver: ResultReceiver, val uid: String
    ) : IApiResultParseable<Int> {
        override fun parse3(netResponse: NetResponse?): Int {
            if (netResponse != null) {
                try {
                    val response = netResponse.content
                    // If the content is null or malformed, Gson or the later list access throws.
                    // The exception is swallowed, and execution falls through to the failure post
                    // below.
                    val fileList = Gson().fromJson(response, GetDirectoryFileListResponse::class.java)
                    fileList?.requestUrl = netResponse.url
                    val fileInfo = ArrayList<CloudFile>()
                    fileList.list.forEach {
                        it.parent = currentCloudFile
                        fileInfo.add(it)
                    }
                    // The caller receives the list before the cache is written. Cache errors are
                    // swallowed, so they cannot add a failure post after a success has already
                    // been sent.
                    postResult(1, fileInfo, receiver)
                    try {
                        saveFiles(currentCloudFile.filePath, fileInfo)
                    } catch (ignored: Exception) {
                    }
                    // This returns the number of delivered entries, for example 3 for a page of
                    // three files; the failure path below returns 0.
                    return fileInfo.size
                } catch (e: Exception) {
                }
            }
            postResult(2, ArrayList(), receiver)
            return 0
        }

        private fun saveFiles(path: String, files: List<CloudFile>) {
            // An empty page leaves the existing cached rows for the directory untouched.
            if (files.isEmpty()) {
                return
            }
            val validFiles = files.filter {
                it.fileId > 0 && !TextUtils.isEmpty(it.path) // 校验文件id和path
            }
            val valueList = validFiles.map {
                getInsertValueFromCloudFile(it)
            }
            // Old rows for the directory are deleted only when at least one valid row is ready to
            // insert. A page with only invalid entries therefore keeps the previous cache.
            if (valueList.isNotEmpty()) {
                deleteByParentPath(path)
                context.contentResolver.invoke {
                    plus(buildUri(uid), contentValues = valueList)
                }
            }
        }
    }
}
