/*
 * Builds the app's service objects and hands them out. resolveService maps an integer service type
 * read from an Intent extra to one of seven ISchedulerService handlers, each built lazily on the
 * scheduler passed to the constructor. handlableList gathers the IHandlable services plus an
 * optional dynamic one. Photo and video backup info objects are created on first request under a
 * class-level lock and then reused. Because every member is lazy or created on demand,
 * constructing a ServiceManager builds no service until it is first used.
 */
package com.cyviren.compass.service

import android.content.Context
import android.content.Intent
import com.jaldevel.drive.base.service.ISchedulerService
import com.jaldevel.drive.cloudfile.service.CloudFileIntentHandler
import com.jaldevel.drive.common.scheduler.TaskScheduler
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.jaldevel.drive.resource.group.base.domain.ResourceGroupService
import com.torsavio.kotlin.service.IHandlable
import com.torsavio.united.record.domain.RecordService
import com.cyviren.compass.JaldevelFilesService
import com.cyviren.compass.ads.AdsService
import com.cyviren.compass.backup.album.PhotoBackupServiceInfo
import com.cyviren.compass.backup.album.VideoBackupServiceInfo
import com.cyviren.compass.backup.domain.BackupService
import com.cyviren.compass.business.core.domain.ConfigService
import com.cyviren.compass.cloudimage.domain.CloudImageService
import com.cyviren.compass.debug.fe.server.DebugTaskService
import com.cyviren.compass.dynamic.DynamicResourceFactory
import com.cyviren.compass.extdownload.ExternalDownloadService
import com.cyviren.compass.fcmtoken.FcmTokenService
import com.cyviren.compass.feedback.FeedBackService
import com.cyviren.compass.files.domain.FilesService
import com.cyviren.compass.home.HomeService
import com.cyviren.compass.login.AccountService
import com.cyviren.compass.network.search.domain.NetSearchService
import com.cyviren.compass.offlinetask.RestTaskActionHandler
import com.cyviren.compass.radar.RadarService
import com.cyviren.compass.safebox.SafeBoxService
import com.cyviren.compass.sharelink.domain.ShareLinkService
import com.cyviren.compass.sharelink.service.ShareActionDispatcher
import com.cyviren.compass.statistics.reporting.AnalyticsReportService
import com.cyviren.compass.task.TaskReportService
import com.cyviren.compass.unzip.preview.service.UnzipServiceDispatcher
import com.cyviren.compass.versionupdate.service.VersionUpdateService
import com.cyviren.compass.vip.domain.VipService

class ServiceManager(private val scheduler: TaskSchedulerImpl, context: Context) {

    /**
     * Most handlable services are built on this shared TaskSchedulerImpl, not on the constructor's
     * scheduler, which backs only the seven handlers returned by resolveService.
     */
    private val defaultScheduler: TaskSchedulerImpl = TaskSchedulerImpl

    private val fileSystemService: ISchedulerService by lazy {
        SchedulerServiceImpl(scheduler)
    }

    private val cloudFileService: ISchedulerService by lazy {
        CloudFileIntentHandler(scheduler)
    }
    private val versionUpdateService: ISchedulerService by lazy {
        VersionUpdateService(scheduler)
    }
    private val activeService: ISchedulerService by lazy {
        AnalyticsReportService(scheduler)
    }
    private val shareService: ISchedulerService by lazy {
        ShareActionDispatcher(scheduler)
    }
    private val offlineDownloadService: ISchedulerService by lazy {
        RestTaskActionHandler(scheduler)
    }

    private val unzipService: ISchedulerService by lazy {
        UnzipServiceDispatcher(scheduler)
    }

    /**
     * The factory may return null; in that case this service is simply left out of handlableList.
     */
    private val shareResourceService: IHandlable<*>? by lazy {
        DynamicResourceFactory.create(defaultScheduler, context)
    }

    /**
     * Twenty services, of which the ads service and JaldevelFilesService use
     * TaskScheduler.getInstance() instead of the default scheduler; their order here is the order
     * they take in handlableList.
     */
    private val handlables: Array<IHandlable<*>> by lazy {
        arrayOf(
                CloudImageService(defaultScheduler, context),
                AccountService(defaultScheduler, context),
                FilesService(defaultScheduler, context),
                ShareLinkService(defaultScheduler, context),
                ConfigService(defaultScheduler, context),
                FeedBackService(defaultScheduler, context),
                VipService(defaultScheduler, context),
                ExternalDownloadService(defaultScheduler, context),
                HomeService(defaultScheduler, context),
                RecordService(defaultScheduler, context),
                SafeBoxService(defaultScheduler, context),
                AdsService(TaskScheduler.getInstance(), context),
                BackupService(defaultScheduler, context),
                JaldevelFilesService(TaskScheduler.getInstance(), context),
                TaskReportService(defaultScheduler, context),
                DebugTaskService(defaultScheduler, context),
                FcmTokenService(defaultScheduler, context),
                RadarService(defaultScheduler, context),
                ResourceGroupService(defaultScheduler, context),
                NetSearchService(defaultScheduler, context),
        )
    }

    /**
     * Built once on first read: the twenty array entries in order, then the dynamic resource
     * service last if it exists, giving a list of 20 or 21 entries.
     */
    val handlableList: List<IHandlable<*>>
        by lazy {
            val list = mutableListOf<IHandlable<*>>()
            list.addAll(handlables)
            shareResourceService?.let {
                list.add(it)
            }
            list
        }

    /**
     * Stays null until getAlbumScanService runs for the first time.
     */
    private var albumScanService: PhotoBackupServiceInfo? = null
        private set

    private var albumBackupHelper: VideoBackupServiceInfo? = null
        private set

    private fun ensureAlbumScanService() {
        // The lock is on a class object, so it is shared by every ServiceManager and by both
        // ensure methods; checking inside it keeps concurrent first callers from creating two
        // instances.
        synchronized(Service::class.java) {
            if (null == albumScanService) {
                albumScanService = PhotoBackupServiceInfo()
            }
        }
    }

    private fun ensureAlbumBackupHelper() {
        synchronized(Service::class.java) {
            if (null == albumBackupHelper) {
                albumBackupHelper = VideoBackupServiceInfo()
            }
        }
    }

    /**
     * After the ensure call the field is set and nothing in this class clears it, so the result is
     * non-null despite the nullable type.
     */
    fun getAlbumScanService(): PhotoBackupServiceInfo? {
        ensureAlbumScanService()
        return albumScanService
    }

    @Suppress("CyclomaticComplexMethod")
    fun resolveService(intent: Intent): ISchedulerService? {
        // A missing extra reads as -1 and, like any unlisted value such as 3, yields null; for
        // example, an intent carrying 19 gets the AnalyticsReportService handler.
        when (intent.getIntExtra("com.jaldevel.drive.EXTRA_SERVICE_TYPE", -1)) {
            2 -> return fileSystemService
            1 -> return cloudFileService
            6 -> return versionUpdateService
            19 -> return activeService
            9 -> return shareService
            12 -> return offlineDownloadService
            10 -> return unzipService
            else -> return null
        }
    }


    /**
     * Same create-on-first-use path as getAlbumScanService, for the video backup info object.
     */
    fun getAlbumBackupHelper(): VideoBackupServiceInfo? {
        ensureAlbumBackupHelper()
        return albumBackupHelper
    }
}
