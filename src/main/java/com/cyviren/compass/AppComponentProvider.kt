package com.cyviren.compass

import android.content.Context
import com.jaldevel.drive.common.component.IBaseActivityCallback
import com.jaldevel.drive.common.scheduler.TaskScheduler
import com.jaldevel.drive.resource.group.base.domain.IResourceGroup
import com.jaldevel.drive.resource.group.base.domain.ResourceGroupManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.cyviren.compass.backup.album.PhotoBackupManager
import com.cyviren.compass.backup.album.VideoBackupManager
import com.cyviren.compass.backup.domain.IBackup
import com.cyviren.compass.backup.domain.RemoteBackupRequester
import com.cyviren.compass.cloudimage.domain.CloudImageManager
import com.cyviren.compass.cloudimage.domain.ICloudImage
import com.cyviren.compass.debug.fe.server.DebugTaskManager
import com.cyviren.compass.debug.fe.server.IDebugTask
import com.cyviren.compass.extdownload.ExternalDownloadManager
import com.cyviren.compass.extdownload.IExternalDownload
import com.cyviren.compass.fcmtoken.FcmTokenManager
import com.cyviren.compass.fcmtoken.IFcmToken
import com.cyviren.compass.feedback.FeedBackManager
import com.cyviren.compass.feedback.IFeedBack
import com.cyviren.compass.files.domain.FilesManager
import com.cyviren.compass.files.domain.IFiles
import com.cyviren.compass.home.HomeManager
import com.cyviren.compass.home.IHome
import com.cyviren.compass.login.AccountManager
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.IAccount
import com.cyviren.compass.transferlist.DownloadTaskManagerWrapper
import com.cyviren.compass.transferlist.UploadTaskManagerWrapper
import com.cyviren.compass.network.search.domain.INetSearchService
import com.cyviren.compass.network.search.domain.NetSearchManager
import com.cyviren.compass.radar.IRadar
import com.cyviren.compass.radar.RadarManager
import com.cyviren.compass.safebox.ISafeBox
import com.cyviren.compass.safebox.SafeBoxManager
import com.cyviren.compass.sharelink.domain.IShareLink
import com.cyviren.compass.sharelink.domain.ShareLinkManager
import com.cyviren.compass.shareresource.domain.IShareResource
import com.cyviren.compass.shareresource.domain.ShareResourceManager
import com.cyviren.compass.task.ITaskReport
import com.cyviren.compass.task.TaskReportManager
import com.cyviren.compass.vip.domain.IVip
import com.cyviren.compass.vip.domain.VipManager
import com.cyviren.compass.wap.launch.IntentDispatcher
import com.torsavio.united.record.domain.IRecord
import com.torsavio.united.record.domain.RecordManager
import service.cloud.file.cache.CloudFileCacheService
import java.util.concurrent.ConcurrentHashMap

/**
 * What the app hands to its modules (ComponentManager): for each module interface, by its class
 * name, the module's client (XManager), which sends the calls to the service component. A client
 * is made once, on first request; an unknown name gives null.
 */
class AppComponentProvider(
    private val context: Context = BaseShellApplication.getContext(),
) : IBaseActivityCallback {

    private val factories: Map<String, (Context) -> Any> = mapOf(
        IAccount::class.java.name to ::AccountManager,
        IBackup::class.java.name to ::RemoteBackupRequester,
        ICloudImage::class.java.name to ::CloudImageManager,
        IDebugTask::class.java.name to ::DebugTaskManager,
        IExternalDownload::class.java.name to ::ExternalDownloadManager,
        IFcmToken::class.java.name to ::FcmTokenManager,
        IFeedBack::class.java.name to ::FeedBackManager,
        IFiles::class.java.name to ::FilesManager,
        IHome::class.java.name to ::HomeManager,
        IJaldevelFiles::class.java.name to { JaldevelFilesService(TaskScheduler.getInstance(), it) },
        INetSearchService::class.java.name to ::NetSearchManager,
        IRadar::class.java.name to ::RadarManager,
        IRecord::class.java.name to ::RecordManager,
        IResourceGroup::class.java.name to ::ResourceGroupManager,
        ISafeBox::class.java.name to ::SafeBoxManager,
        IShareLink::class.java.name to ::ShareLinkManager,
        IShareResource::class.java.name to ::ShareResourceManager,
        ITaskReport::class.java.name to ::TaskReportManager,
        IVip::class.java.name to ::VipManager,
        // the app's services by their short names (BaseActivity.getService1)
        "cloud_file_service" to ::CloudFileCacheService,
        "wap_control_service" to { IntentDispatcher() },
        "photo_backup_service" to ::PhotoBackupManager,
        "video_backup_service" to ::VideoBackupManager,
    )

    private val clients = ConcurrentHashMap<String, Any>()

    /** The transfer managers hold the signed-in account's key and token: a new one for each caller. */
    private val accountBound: Map<String, () -> Any> = mapOf(
        "download_service" to { DownloadTaskManagerWrapper() },
        "upload_service" to { UploadTaskManagerWrapper(Account.secretKey, Account.accessToken) },
    )

    override fun getService(name: String): Any? {
        accountBound[name]?.let { return it() }
        val factory = factories[name] ?: return null
        return clients.getOrPut(name) { factory(context) }
    }

    override fun getComponent(name: String): Any? = getService(name)
}
