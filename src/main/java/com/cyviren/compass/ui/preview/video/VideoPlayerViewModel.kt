/*
 * Holds the state for saving a recommended video into the user's cloud folder and then playing the
 * saved copy. saveRecommendVideo records the destination and starts a batch save through
 * CloudFileTaskLauncher. Its RecommendVideoSaveResultReceiver callbacks then update
 * selectedRecommendVideo, selectedCloudFile and the position LiveData. position is the signal
 * observers watch: 22 while the save runs, then 17 or 24 when it ends. A successful save passes
 * the first saved file to queryVideoFile, which plays it from a video listing of its parent
 * directory.
 */
package com.cyviren.compass.ui.preview.video

import android.app.Activity
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.component.playVideo
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.cyviren.compass.account.Account
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity
import com.cyviren.compass.statistics.StatisticsLog
import com.cyviren.compass.ui.preview.video.recommend.response.RecommendVideoItem
import com.cyviren.compass.viewmodel.BaseViewModel

/**
 * 视频播放 viewmodel
 */
class VideoPlayerViewModel(application: Application) : BaseViewModel(application) {
    /**视频推荐中选中的视频*/
    var selectedRecommendVideo: RecommendVideoItem? = null
        /**
         * Written only by the save success callback, together with selectedCloudFile.
         */
        private set

    /**需要播放的视频*/
    var selectedCloudFile: CloudFile? = null
        private set

    /**
     * Starts at 0 before any save; setPosition writes it through value, so it must be called on
     * the main thread.
     */
    private val _position = MutableLiveData<Int>(0)
    val position: LiveData<Int> get() = _position

    /**保存视频的，根目录*/
    @get:JvmName("getRootSelectFile") var rootSelectFilePath = CloudFile("/")
        private set


    fun saveRecommendVideo(context: Activity, dest: String, video: RecommendVideoItem) {
        // The destination is recorded before the task starts and stays recorded even if the save
        // later fails.
        rootSelectFilePath = CloudFile(dest)
        // 22 is published before the task launches, so observers see it until a callback replaces
        // it with 17 or 24.
        setPosition(22)
        val baseResultReceiver = RecommendVideoSaveResultReceiver(
            context,
            onLoadSuccess = { resultData ->
                val successList: ArrayList<CloudFile>? =
                    resultData?.getParcelableArrayList("com.jaldevel.drive.RESULT_SUCCESS")
                if (!successList.isNullOrEmpty()) {
                    // Only the first successful file is kept and played; any further entries in
                    // the success list are ignored.
                    selectedRecommendVideo = video
                    selectedCloudFile = successList.first()
                    queryVideoFile(successList.first())
                    //保存成功跳转 17
                    setPosition(17)
                } else {
                    //失败 24
                    setPosition(24)
                }
            },
            onLoadFailed = { setPosition(24) }
        )
        // A one-item batch: the source path, the share's uk and shareId, and the fsId come from
        // the item's shareInfo, and the resource id goes along as the only extra map entry.
        CloudFileTaskLauncher.startBatchTaskWithMap(
            context,
            baseResultReceiver,
            listOf(video.shareInfo.path),
            dest,
            video.shareInfo.uk.toString(),
            video.shareInfo.shareId.toString(),
            null,
            listOf(video.shareInfo.fsId.toString()),
            1,
            mapOf<String, String>(
                Pair("resource_id", video.resourceInfo.id.toString())
            ),
            null
        )
    }

    /**
     * rootSelectFilePath starts as "/" but is overwritten by each saveRecommendVideo call, so this
     * saves to the last destination used rather than always to the root.
     */
    fun saveRecommendVideoToRoot(activity: Activity, video: RecommendVideoItem) {
        saveRecommendVideo(activity, rootSelectFilePath.path, video)

    }

    fun selectSaveFolder(context: Activity) {
        // The chosen folder comes back to the activity's onActivityResult under request code
        // 11001; this view model does not read it itself.
        context.startActivityForResult(
            SelectFolderActivity.getIntentForResult(context, null, 103, ""),
            11001
        )
    }

    fun setPosition(position: Int) {
        this._position.value = position
    }

    fun queryVideoFile(cloudFile: CloudFile) {
        // Lists the saved file's parent directory for the current account, filtered on server_path
        // to video suffixes and sorted by name ascending, and passes cloudFile and its path along
        // as the item to play.
        val uri = CloudFileContract.FilesContract.getDirectoryFilesUri(
            PathUtils.getParentPath(cloudFile.path),
            Account.nduss
        )
        StatisticsLog.logPath(cloudFile.path)
        playVideo(
            0,
            uri,
            CloudFileContract.Query.PROJECTION,
            FileType.getFileSelection(
                "server_path",
                FileType.VIDEO_SUFFIX
            ),
            null,
            CloudFileContract.FilesContract.SORT_BY_NAME_ASC,
            cloudFile,
            cloudFile.path
        )

    }


}
