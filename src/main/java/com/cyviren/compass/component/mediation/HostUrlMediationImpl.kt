/*
 * Answers the drive module's host lookups by forwarding each one to AppConfig, or to
 * HostListConfig for the host list. The PCS, upload and download getters all return
 * AppConfig.getPcsHost(), so changing that one value moves all three. The three extra properties
 * are not interface overrides and return fixed strings on every read.
 */
package com.cyviren.compass.component.mediation

import com.jaldevel.drive.mediation.host.IHostUrlMediation
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.business.paths.HostListConfig

class HostUrlMediationImpl : IHostUrlMediation {
    override fun getHostList(): Array<String>? = HostListConfig.getHostList()
    override fun getApiHost(): String = AppConfig.getApiHost()
    override fun getWebHost(): String = AppConfig.getWebHost()
    override fun getCdnHost(): String = AppConfig.getCdnHost()
    override fun getBackupHost(): String? = AppConfig.getBackupHost()
    override fun getPcsHost(): String = AppConfig.getPcsHost()
    // Uploads and downloads go to the file storage (PCS) host.
    override fun getUploadHost(): String = AppConfig.getPcsHost()
    override fun getDownloadHost(): String = AppConfig.getPcsHost()
    /**
     * Plain property, not an override of IHostUrlMediation.
     */
    val httpScheme: String
        get() = "http://"
    val appName: String
        get() = "moder"
    val httpsScheme: String
        get() = "https://"
}
