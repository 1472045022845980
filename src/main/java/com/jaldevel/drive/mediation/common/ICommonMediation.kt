/*
 * The contract the host app implements so that CommonMediator can reach it. It covers login, VIP
 * and feature checks, openers for local paths, cloud files, fsids and single files, account and
 * device strings, server time, service classes and progress updates.
 */
package com.jaldevel.drive.mediation.common

import android.app.Service
import android.content.Context

interface ICommonMediation {

    fun isLogin(): Boolean

    fun onLogout()

    /**
     * The nullable result goes straight to CommonMediator.getVipState.
     */
    fun isVip(): Boolean?

    fun checkFeature(featureCode: Int): Boolean?

    fun openLocalPaths(context: Context, paths: List<String>)

    fun openCloudFiles(context: Context, cloudFile: List<Any>)

    fun handleFsids(context: Context, fsids: List<Long>)

    fun getUserId(): String

    fun getUserName(): String?

    fun getAvatarUrl(): String

    /**
     * CommonMediator.getTimestamp returns this value as is.
     */
    fun getServerTime(): Long

    fun getAccessToken(): String?

    fun getSessionId(): String?

    fun openFile(path: String)

    fun getSecretKey(): String

    fun getAppId(): String

    fun getLanguage(): String?

    fun getDeviceModel(): String

    fun getOsVersion(): String

    fun getRegion(): String?

    fun getChannel(): String

    fun getCountry(): String

    fun getPackageName(): String

    fun getDownloadServiceClass(): Class<out Service>

    fun getSyncServiceClass(): Class<out Service>

    fun updateProgress(operationScene: Long, progress: Long)
}
