package com.cyviren.compass.unzip.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jaldevel.drive.cloudfile.io.FileManagerApi
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.unzip.model.UnzipFileBean
import com.cyviren.compass.unzip.model.createUnzipFileBean
import com.cyviren.compass.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Opens a file of an archive once it has been unzipped into the cloud: the file's meta is read
 * from the server at its unzipped path.
 */
class OpenUnzipFileViewModel(application: Application) : BaseViewModel(application) {

    private val openResultData = MutableLiveData<UnzipFileBean?>()
    private val openFileResultsData = MutableLiveData<List<CloudFile>>()

    /**
     * The file to open. Its name is empty when the file is not in the cloud yet: the caller then
     * unzips the archive to toPath first (isPreviewFirst) or reports the failure.
     */
    val openResult: LiveData<UnzipFileBean?>
        get() = openResultData

    /** The cloud files found at the path given to [openFile] (fileName, filePath); empty if none. */
    fun openFileResults(): LiveData<List<CloudFile>> = openFileResultsData

    fun openFile(filePath: String, toPath: String, subPaths: ArrayList<String>, isPreviewFirst: Boolean) {
        viewModelScope.launch {
            val cloudFile = withContext(Dispatchers.IO) { queryMetas(filePath) }.firstOrNull()
            openResultData.value = if (cloudFile == null || cloudFile.isDir()) {
                createUnzipFileBean(filePath, toPath, subPaths, isPreviewFirst)
            } else {
                UnzipFileBean(
                    name = cloudFile.getFileName() ?: PathUtils.getFileName(filePath),
                    serverPath = cloudFile.path ?: filePath,
                    serverMd5 = cloudFile.serverMD5 ?: "",
                    size = cloudFile.size,
                    parentPath = PathUtils.getParentPath(cloudFile.path ?: filePath),
                    toPath = toPath,
                    subPaths = subPaths,
                    isPreviewFirst = isPreviewFirst,
                    cloudFile = cloudFile
                )
            }
        }
    }

    fun openFile(fileName: String, filePath: String) {
        viewModelScope.launch {
            openFileResultsData.value = withContext(Dispatchers.IO) { queryMetas(filePath) }
        }
    }

    /** The server's meta of path, or nothing when the request fails. */
    private fun queryMetas(path: String): List<CloudFile> = try {
        val params = buildCommonParameters(Account, getApplication())
        FileManagerApi(params.bduss, params.uid).getFileMetas(listOf(path), false)
            ?.info?.filterNotNull() ?: emptyList()
    } catch (e: Exception) {
        emptyList()
    }
}
