package com.cyviren.compass.component.mediation

import com.jaldevel.drive.kernel.ClientInfo
import com.jaldevel.drive.mediation.host.IHostUrlMediation
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.business.paths.HostListConfig

/**
 * Getters read the config objects on every access, so updated host settings are picked up without
 * recreating this.
 */
class HostUrlMediationImpl : IHostUrlMediation {
    override val hostList: Array<String>?
        get() = HostListConfig.getHostList()
    override val apiHost: String
        get() = AppConfig.getApiHost()
    override val cdnHost: String
        get() = ClientInfo.AppConstants.getSecondBoxPcsAppId()
    override val backupHost: String?
        get() = AppConfig.getBackupHost()
    override val pcsHost: String
        get() = AppConfig.getPcsHost()
    /**
     * Schemes already end in "://", so a host can be appended directly.
     */
    override val httpScheme: String
        get() = "http://"
    override val appName: String
        get() = "moder"
    override val httpsScheme: String
        get() = "https://"
}
