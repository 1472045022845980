/*
 * Backs a screen that saves a sniffed video resource to cloud storage as an offline download task.
 * setResourceItem supplies the resource, and a mediator turns its title and type into a default
 * file name that setFileName can replace. The target folder starts from the path stored in
 * ConfigManager. saveToDownloads reads the current resource, name and folder, stores the folder
 * for next time and queues the task. saveResultLiveData then reports whether the returned code was
 * zero.
 */
package com.cyviren.compass.network.search.ui.viewmodel

import android.app.Application
import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.architecture.config.ConfigManager
import com.jaldevel.drive.sniffer.model.ResourceItem
import com.torsavio.united.core.os.livedata.observe
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.asLiveData
import com.cyviren.compass.business.core.domain.job.server.response.CapacityResponse
import com.cyviren.compass.business.core.domain.usecase.GetCapacityUseCase
import com.cyviren.compass.network.search.sniffer.SnifferUtils
import com.cyviren.compass.viewmodel.BaseViewModel
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class VideoLinkDetailViewModel(application: Application) : BaseViewModel(application) {
    
    /**
     * Built on first access, so the capacity use case runs only when something reads this
     * property.
     */
    val capacityLiveData: LiveData<CapacityResponse> by lazy {
        GetCapacityUseCase(getApplication()).action.invoke()
    }
    
    private val uploadDirLiveData: MutableLiveData<CloudFile> by lazy {
        // Reads the folder that saveToDownloads stores. A blank value falls back to the fixed
        // default folder.
        val savePath = ConfigManager.getInstance().getString("net_search_save_path")
        val file = if (savePath.isNotBlank()) {
            CloudFile(savePath)
        } else {
            CloudFile("/From：Video Downloader")
        }
        MutableLiveData<CloudFile>().apply { value = file }
    }
    
    private val webLinkLiveData: MutableLiveData<ResourceItem> = MutableLiveData()
    /**
     * The JVM getter is renamed so it does not clash with the explicit getResourceLiveData()
     * function below. The same applies to the other renamed getters.
     */
    @get:JvmName("getResourceLiveDataValue") val resourceLiveData: LiveData<ResourceItem> = webLinkLiveData.asLiveData()
    
    /**
     * Reading uploadDirLiveData here forces its lazy initializer to run during construction, so
     * the folder has a value from the start.
     */
    @get:JvmName("getFilePathLiveDataValue") val filePathLiveData: LiveData<CloudFile> = uploadDirLiveData.asLiveData()
    
    private val mediatorFileName = MediatorLiveData<String>()
    @get:JvmName("getFileNameLiveDataValue") val fileNameLiveData: LiveData<String> = mediatorFileName.apply {
        // A resource titled "clip" with type "mp4" gives "clip.mp4", and a blank or null title
        // gives "video.mp4". Each new resource replaces any name set through setFileName.
        addSource(resourceLiveData) { resourceItem ->
            val name = if (resourceItem?.title?.isNotBlank() == true) {
                "${resourceItem.title}.${resourceItem.type}"
            } else {
                "video.${resourceItem.type}"
            }
            value = name
        }
    }.asLiveData()
    
    private val mutableSaveResult = MutableLiveData<Boolean>()
    @get:JvmName("getSaveResultLiveDataValue") val saveResultLiveData: LiveData<Boolean> = mutableSaveResult.asLiveData()
    
    fun getSaveResultLiveData(): LiveData<Boolean> = saveResultLiveData
    
    fun getFilePathLiveData(): LiveData<CloudFile> = filePathLiveData
    
    fun getResourceLiveData(): LiveData<ResourceItem> = resourceLiveData
    
    fun getFileNameLiveData(): LiveData<String> = fileNameLiveData
    
    fun setFilePath(newPath: CloudFile) {
        uploadDirLiveData.value = newPath
    }
    
    fun saveToDownloads(activity: BaseActivity) {
        // Returns without posting a save result when no resource or file name has been set yet.
        val resource = resourceLiveData.value ?: return
        val name = fileNameLiveData.value ?: return
        val savePath = filePathLiveData.value?.filePath ?: "/From：Video Downloader"
        
        // The folder is stored before the task is queued, so the next screen opens on this folder
        // even if the task fails.
        ConfigManager.getInstance().setString("net_search_save_path", savePath)
        val liveData = DriveContext.addOfflineDownloadTask(
            activity,
            resource.url,
            savePath,
            name,
            "telravo_search",
            SnifferUtils.getResourceType(resource),
            null
        )
        // Posts true only when the returned code is 0. A null live data posts no result at all.
        liveData?.observe {
            mutableSaveResult.value = it == 0
        }
    }
    
    @MainThread
    fun setResourceItem(webLink: ResourceItem) {
        webLinkLiveData.value = webLink
    }
    
    fun setFileName(newName: String) {
        mediatorFileName.value = newName
    }
}
