package com.cyviren.compass.versionupdate

import com.jaldevel.drive.kernel.architecture.config.GlobalConfig
import com.jaldevel.drive.kernel.config.AppConstants

/**
 * Version checks of the update flow. Versions are dotted numbers ("1.12.3"); parts that are
 * missing count as 0 and a part that is not a number counts as 0.
 */
object VersionUpdateUtils {

    private const val KEY_NOTICED_VERSION = "version_update_noticed_version"

    /** Negative, zero or positive as [a] is below, equal to or above [b]. */
    @JvmStatic
    fun compareVersions(a: String, b: String): Int {
        val left = a.trim().split('.')
        val right = b.trim().split('.')
        for (i in 0 until maxOf(left.size, right.size)) {
            val l = left.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val r = right.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (l != r) return l.compareTo(r)
        }
        return 0
    }

    /** True when the server's version is newer than the installed one, by name or by code. */
    @JvmStatic
    fun isNewVersion(version: String?, versionCode: Int): Boolean {
        if (versionCode > AppConstants.VERSION_CODE) return true
        if (version.isNullOrBlank()) return false
        return compareVersions(version, AppConstants.VERSION_NAME) > 0
    }

    /** True when the installed version is below [minVersion]; an empty minimum never is. */
    @JvmStatic
    fun isCurrentVersionBelow(minVersion: String?): Boolean {
        if (minVersion.isNullOrBlank()) return false
        return compareVersions(AppConstants.VERSION_NAME, minVersion) < 0
    }

    /** The notice of an update shows once per new version: until it is marked as noticed. */
    @JvmStatic
    fun shouldShowUpdateNotice(version: String?): Boolean {
        if (version.isNullOrBlank()) return false
        return GlobalConfig.getInstance().getString(KEY_NOTICED_VERSION, "") != version
    }

    @JvmStatic
    fun markVersionNoticed(version: String?) {
        GlobalConfig.getInstance().putString(KEY_NOTICED_VERSION, version ?: "")
    }
}
