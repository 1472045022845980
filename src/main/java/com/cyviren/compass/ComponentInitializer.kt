package com.cyviren.compass

import android.app.Application
import com.cyviren.compass.base.ChannelParam
import com.cyviren.compass.base.utils.ApkInstallUtils
import com.cyviren.compass.stats.JaldevelStatsNew

/**
 * Sets up what the app's components share, once at start (CommonBaseStartup): the application,
 * the statistics update listener, the apk installer, the backup tasks and the channel parameter.
 * A second call replaces what the first one set.
 */
object ComponentInitializer {
    @Volatile
    var application: Application? = null
        private set
    @Volatile
    var updateLog: JaldevelStatsNew.OnUpdateLog? = null
        private set
    @Volatile
    var apkInstaller: ApkInstallUtils? = null
        private set
    @Volatile
    var backupTasks: BackupTaskAdapter? = null
        private set
    @Volatile
    var channelParam: ChannelParam? = null
        private set

    @JvmStatic
    fun init(
        application: Application,
        updateLog: JaldevelStatsNew.OnUpdateLog,
        apkInstaller: ApkInstallUtils,
        backupTasks: BackupTaskAdapter,
        channelParam: ChannelParam,
    ) {
        this.application = application
        this.updateLog = updateLog
        this.apkInstaller = apkInstaller
        this.backupTasks = backupTasks
        this.channelParam = channelParam
    }
}
