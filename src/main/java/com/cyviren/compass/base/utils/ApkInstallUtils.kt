package com.cyviren.compass.base.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import com.cyviren.compass.ActivityLifecycleManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.system.FileUriProvider

/**
 * What the app knows about its own installation (fresh install, upgrade, installed over an older
 * version, version name) and the hand-off of apks and files to other apps.
 *
 * The install state is worked out once per process: the version code that the last run stored is
 * compared with the running one, then the running one is stored.
 */
object ApkInstallUtils {
    private const val PREFS = "apk_install"
    private const val KEY_LAST_VERSION_CODE = "last_version_code"

    private const val STATE_NEW_INSTALL = 0
    private const val STATE_UPGRADE = 1
    private const val STATE_SAME_VERSION = 2

    @Volatile
    private var installState = -1

    @JvmStatic
    fun getInstance(): ApkInstallUtils = this

    private fun packageInfo(context: Context): PackageInfo? = try {
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: Exception) {
        null
    }

    @Suppress("DEPRECATION")
    private fun versionCode(info: PackageInfo): Long =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()

    @Synchronized
    private fun installState(): Int {
        if (installState >= 0) return installState
        val context: Context = BaseShellApplication.getContext() ?: return STATE_SAME_VERSION
        val current = packageInfo(context)?.let { versionCode(it) } ?: return STATE_SAME_VERSION
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val last = prefs.getLong(KEY_LAST_VERSION_CODE, -1L)
        installState = when {
            last < 0 -> STATE_NEW_INSTALL
            last != current -> STATE_UPGRADE
            else -> STATE_SAME_VERSION
        }
        prefs.edit().putLong(KEY_LAST_VERSION_CODE, current).apply()
        return installState
    }

    /** First run after a fresh install. */
    @JvmStatic
    fun isPlatformA(): Boolean = installState() == STATE_NEW_INSTALL

    /** First run after the app was upgraded from an older version. */
    @JvmStatic
    fun isPlatformB(): Boolean = installState() == STATE_UPGRADE

    @JvmStatic
    fun isUpgrade(): Boolean = installState() == STATE_UPGRADE

    /** The package was installed over an earlier one (its update time differs from its install time). */
    @JvmStatic
    fun isCoverInstall(): Boolean {
        val context: Context = BaseShellApplication.getContext() ?: return false
        val info = packageInfo(context) ?: return false
        return info.firstInstallTime != info.lastUpdateTime
    }

    @JvmStatic
    fun isForeground(): Boolean = ActivityLifecycleManager.isAppForeground()

    /** One of the app's activities is started and on top. */
    @JvmStatic
    fun isActivityOnTop(): Boolean =
        ActivityLifecycleManager.isAppForeground() && ActivityLifecycleManager.getTopActivity() != null

    @JvmStatic
    fun getVersionName(context: Context): String = packageInfo(context)?.versionName ?: ""

    /** Hands the apk at [uri] to the system installer. */
    @JvmStatic
    fun installApk(context: Context, uri: Uri?): Boolean {
        if (uri == null) return false
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return start(context, intent)
    }

    /**
     * Opens the local file at [path] as [mimeType] in the app [packageName] (any app that takes it
     * when null or empty).
     */
    @JvmStatic
    fun openFile(activity: Activity, mimeType: String?, packageName: String?, path: String?): Boolean {
        val uri = FileUriProvider().getProviderUri(activity, path) ?: return false
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        if (!packageName.isNullOrEmpty()) intent.setPackage(packageName)
        return start(activity, intent)
    }

    private fun start(context: Context, intent: Intent): Boolean = try {
        context.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        false
    } catch (e: SecurityException) {
        false
    }
}
