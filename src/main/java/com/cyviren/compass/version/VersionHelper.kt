package com.cyviren.compass.version

import android.content.Context
import android.text.Html
import android.text.Spanned
import android.text.TextUtils

import com.jaldevel.drive.kernel.config.AppConstants
import com.jaldevel.drive.kernel.config.flags.FeatureFlags

/** Version strings of the app and of offered updates. */
object VersionHelper {

    /**
     * "3.12.4-beta" gives "3.12"; "3.12" gives null, because at least three dot-separated parts are
     * required.
     */
    @JvmStatic
    fun majorMinorVersion(version: String?): String? {
        if (version == null || TextUtils.isEmpty(version)) {
            return null
        }
        val pureVersion = version.replace("-.*".toRegex(), "")
        val versionArray = pureVersion.split("\\.".toRegex()).toTypedArray()
        return if (versionArray.size > 2) versionArray[0] + "." + versionArray[1] else null
    }

    @JvmStatic
    @JvmOverloads
    fun buildVersionText(
        context: Context,
        version: String = AppConstants.VERSION_DEFINED
    ): Spanned? {
        val sourceString = context.getString(2132282295, version)
        // The prefix is joined before parsing, so both strings are read as a single HTML source.
        return Html.fromHtml(if (FeatureFlags.showVersionPrefix) context.getString(2132279646) + sourceString else sourceString)
    }

    /** The title of the update dialog: this app's version text. */
    @JvmStatic
    fun getVersionTitle(context: Context): Spanned? = buildVersionText(context)

    /** The form two versions are compared in: major.minor (see [majorMinorVersion]). */
    @JvmStatic
    fun formatVersion(version: String?): String? = majorMinorVersion(version)
}
