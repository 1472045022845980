/*
 * Supports a dialog for picking local media to upload. It lazily builds two paged lists of local
 * media from the same use case: one with the flag set to false and one with it set to true, and
 * both receive the shared loadParams filter. A boolean filter state is posted from any thread and
 * exposed read-only. updateUploadDir publishes the chosen cloud folder, falling back to a root
 * folder. shouldShowQuickUpload decides whether to offer a quick upload, using VIP status, an
 * upload switch and per-media-type counters and timestamps stored in ConfigManager3.
 */
package com.cyviren.compass.cloudimage.ui.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.util.TimeUtil
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.livedata.observeValue
import com.cyviren.compass.account.Account
import com.cyviren.compass.business.widget.MediaTypes
import com.cyviren.compass.business.widget.TimelineFilterLiveData
import com.cyviren.compass.business.widget.paging.PagingItem
import com.cyviren.compass.cloudimage.domain.usecase.GetLocalMediaListDataUseCase
import com.cyviren.compass.transfer.transmitter.block.ConfigBlockUpload
import com.cyviren.compass.usecase.UpdateUploadDirUseCase
import com.cyviren.compass.viewmodel.BaseViewModel
import com.cyviren.compass.vip.VipInfoManager

@Tag("SelectMediaUploadDialogViewModel")
class SelectMediaUploadDialogViewModel(application: Application) : BaseViewModel(application) {

    companion object {
        // 快捷上传总上限
        private const val QUICK_UPLOAD_MAX_COUNT = 3
    }

    init {
        Account.getAccessToken()
    }

    /**
     * The same filter instance is handed to both list use cases below, so both lists are built
     * with the same parameters.
     */
    val loadParams = TimelineFilterLiveData()

    /**
     * Created on first access and then reused, so every call to getLocalMediaList returns the same
     * LiveData instance.
     */
    private val localMediaLiveData: LiveData<PagedList<PagingItem>> by lazy {
        val useCase = GetLocalMediaListDataUseCase(
            getApplication(),
            loadParams,
            false
        )
        useCase.action()
    }

    /**
     * Same as localMediaLiveData except that the use case's third argument is true.
     */
    private val notUploadMediaLiveData: LiveData<PagedList<PagingItem>> by lazy {
        val useCase = GetLocalMediaListDataUseCase(
            getApplication(),
            loadParams,
            true
        )
        useCase.action()
    }

    private val notUploadFilter by lazy {
        MutableLiveData<Boolean>(false)
    }
    val notUploadFilterState: LiveData<Boolean> = notUploadFilter

    private val uploadCloudFileData = MutableLiveData<CloudFile>()
    val uploadCloudFileLiveData: LiveData<CloudFile> = uploadCloudFileData

    // 是否显示快捷上传：非会员、开关打开、未超过次数上限且今天未展示过
    fun shouldShowQuickUpload(mediaType: Int): Boolean {
        if (VipInfoManager.isVip()) {
            return false
        }
        if (!ConfigBlockUpload.isEnabled()) {
            return false
        }
        val isVideo = mediaType == MediaTypes.TYPE_VIDEO.mediaType

        // Any media type other than video, including unknown values, uses the image keys.
        val keyCount = if (isVideo) {
            "key_quick_video_upload_count"
        } else {
            "key_quick_image_upload_count"
        }
        val keyShowTime = if (isVideo) {
            "key_quick_video_upload_show_time"
        } else {
            "key_quick_image_upload_show_time"
        }

        // A missing counter reads as 0, so a fresh install passes the count check.
        val count = ConfigManager3.getInstance().getInt(keyCount, 0)
        val today = TimeUtil.isSameDay(
            ConfigManager3.getInstance().getLong(keyShowTime),
            System.currentTimeMillis()
        )
        // For example, a count of 2 with the prompt last shown yesterday gives true, while a count
        // of 3 gives false whatever the date.
        return count < QUICK_UPLOAD_MAX_COUNT && !today
    }

    fun getLocalMediaList(): LiveData<PagedList<PagingItem>> {
        return localMediaLiveData
    }

    fun getNotUploadMediaList(): LiveData<PagedList<PagingItem>> {
        return notUploadMediaLiveData
    }

    fun setNotUploadFilter(value: Boolean) {
        // postValue can be called from a background thread; the value reaches observers later on
        // the main thread, and several quick posts may collapse into the last one.
        notUploadFilter.postValue(value)
    }

    fun updateUploadDir(uploadDir: CloudFile?) {
        val useCase = UpdateUploadDirUseCase(uploadDir)

        // A null result is replaced by a root CloudFile("/"), so this path never emits null.
        // setValue is used, so this callback must run on the main thread.
        useCase.action().observeValue { file ->
            uploadCloudFileData.value = file ?: CloudFile("/")
        }
    }
}
