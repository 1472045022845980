/*
 * Supplies the host addresses that HostUrlMediator hands out. Only the host list and the backup
 * host may be null.
 */
package com.jaldevel.drive.mediation.host

interface IHostUrlMediation {

    fun getHostList(): Array<String>?

    fun getApiHost(): String

    fun getWebHost(): String

    fun getCdnHost(): String

    fun getBackupHost(): String?

    fun getUploadHost(): String

    fun getDownloadHost(): String

    fun getPcsHost(): String
}
