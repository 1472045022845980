/*
 * A process-wide facade that forwards every call to one ICommonMediation supplied by the host
 * through setMediation. Callers use it for login and VIP state, feature flags, file openers,
 * account and device strings, service classes and progress updates. setMediation must run first,
 * because any other call before that throws. Several getters forward to interface methods with
 * different names, for example getDeviceId to getUserId and getNetworkType to getDeviceModel. Read
 * the body before relying on a name.
 */
package com.jaldevel.drive.mediation.common

import android.app.Service
import android.content.Context
import kotlin.jvm.JvmStatic

object CommonMediator {
    /**
     * Stays null until setMediation runs. Each later call replaces the previous implementation for
     * all callers.
     */
    private var mediation: ICommonMediation? = null

    @JvmStatic
    fun setMediation(coreFunctionImpl: ICommonMediation) {
        mediation = coreFunctionImpl
    }


    @JvmStatic
    fun queryFlag(featureCode: Int): Boolean? {
        // A null from checkFeature passes through unchanged, so callers must handle true, false
        // and null.
        return getMediation()?.checkFeature(featureCode)
    }

    @JvmStatic
    fun processCloudFiles(context: Context, cloudFile: List<Any>) {
        getMediation()?.openCloudFiles(context, cloudFile)
    }

    @JvmStatic
    fun processPaths(context: Context, paths: List<String>) {
        getMediation()?.openLocalPaths(context, paths)
    }

    @JvmStatic
    fun processFsids(context: Context, fsids: List<Long>) {
        getMediation()?.handleFsids(context, fsids)
    }

    @JvmStatic
    fun getDeviceId(): String? {
        return getMediation()?.getUserId()
    }

    @JvmStatic
    fun getAccountName(): String? {
        // If getRegion returns null, this returns an empty string instead.
        return getMediation()?.getRegion() ?: ""
    }

    @JvmStatic
    fun getAvatarUrl(): String? {
        return getMediation()?.getAvatarUrl()
    }

    @JvmStatic
    fun getTimestamp(): Long {
        return getMediation()?.getServerTime() ?: -1
    }

    @JvmStatic
    fun getPassword(): String? {
        return getMediation()?.getSecretKey()
    }

    /** The list job's name for [getPassword]: the account's secret key. */
    @JvmStatic
    fun getSecretToken(): String? = getPassword()

    @JvmStatic
    fun getAppKey(): String? {
        return getMediation()?.getAppId()
    }

    @JvmStatic
    fun getLocale(): String? {
        return getMediation()?.getLanguage() ?: ""
    }

    @JvmStatic
    fun getNetworkType(): String? {
        return getMediation()?.getDeviceModel()
    }

    @JvmStatic
    fun getDeviceBrand(): String? {
        return getMediation()?.getOsVersion()
    }

    @JvmStatic
    fun getAppPackage(): String? {
        return getMediation()?.getPackageName()
    }

    @JvmStatic
    fun getUserToken(): String? {
        // If getUserName returns null, this returns an empty string.
        return getMediation()?.getUserName() ?: ""
    }

    @JvmStatic
    fun getSessionKey(): String? {
        // If getAccessToken returns null, this returns an empty string.
        return getMediation()?.getAccessToken() ?: ""
    }

    @JvmStatic
    fun getDeviceToken(): String? {
        return getMediation()?.getSessionId()
    }

    @JvmStatic
    fun getChannelCode(): String? {
        return getMediation()?.getChannel()
    }

    @JvmStatic
    fun getCountryCode(): String? {
        return getMediation()?.getCountry()
    }

    @JvmStatic
    fun isEnabled(): Boolean? {
        return getMediation()?.isLogin()
    }

    @JvmStatic
    fun reset() {
        // Forwards to onLogout on the implementation.
        getMediation()?.onLogout()
    }

    @JvmStatic
    fun openPath(path: String) {
        getMediation()?.openFile(path)
    }

    @JvmStatic
    fun reportProgress(operationScene: Long, progress: Long) {
        getMediation()?.updateProgress(operationScene, progress)
    }

    @JvmStatic
    fun getVipState(): Boolean? {
        return getMediation()?.isVip()
    }

    @JvmStatic
    fun getServiceClass(): Class<out Service>? {
        return getMediation()?.getDownloadServiceClass()
    }

    @JvmStatic
    fun getSyncService(): Class<out Service>? {
        return getMediation()?.getSyncServiceClass()
    }

    /**
     * Throwing here means every public method fails with UnsupportedOperationException before
     * initialization. The safe calls in the getters therefore only ever see a non-null
     * implementation.
     */
    private fun getMediation(): ICommonMediation? {
        return mediation ?: throw UnsupportedOperationException("Warning =====> CommonMediation not initialized!!!")
    }
}
