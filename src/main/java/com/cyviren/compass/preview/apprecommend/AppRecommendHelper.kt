package com.cyviren.compass.preview.apprecommend

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.webkit.MimeTypeMap
import com.cyviren.compass.preview.apprecommend.listener.IAppRecommendOpenFileListener
import com.jaldevel.drive.kernel.util.RFile

/**
 * Opens a local file in another app: with the default app saved for its MIME type, else the
 * caller shows the app list (AppRecommendDialog). Also lists the apps that can view a file type.
 */
class AppRecommendHelper {

    enum class OpenFileError { LOCAL_FILE_ERROR, APP_ERROR, PACKAGE_NAME_ERROR }

    /** Opens [file] with the default app of its type; reports APP_ERROR when there is none. */
    fun openFile(context: Context, file: RFile?, listener: IAppRecommendOpenFileListener?) {
        listener?.onOpenFileStart()
        if (file == null || !file.exists()) {
            listener?.onOpenFileError(OpenFileError.LOCAL_FILE_ERROR)
            return
        }
        val mime = getMimeType(file.extension())
        val saved = prefs(context).getString(mime, null)
        val parts = saved?.split('/')
        if (parts == null || parts.size != 2 || checkAppStatus(context, parts[0], 0) != 1) {
            listener?.onOpenFileError(OpenFileError.APP_ERROR)
            return
        }
        val error = startView(context, file, mime, parts[0], parts[1])
        if (error != null) listener?.onOpenFileError(error)
    }

    /** Starts [file] in [packageName]/[className]; returns the error or null when it started. */
    fun startView(context: Context, file: RFile, mime: String, packageName: String?, className: String?): OpenFileError? {
        if (packageName.isNullOrEmpty()) return OpenFileError.PACKAGE_NAME_ERROR
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(file.toUri(), mime)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (className.isNullOrEmpty()) intent.setPackage(packageName)
        else intent.component = ComponentName(packageName, className)
        return try {
            context.startActivity(intent)
            null
        } catch (e: ActivityNotFoundException) {
            OpenFileError.APP_ERROR
        } catch (e: SecurityException) {
            OpenFileError.APP_ERROR
        }
    }

    fun saveDefaultApp(context: Context, packageName: String, className: String?, mimeType: String) {
        prefs(context).edit().putString(mimeType, packageName + "/" + (className ?: "")).apply()
    }

    /** 1 when [packageName] is installed, else 0. */
    @Suppress("UNUSED_PARAMETER")
    fun checkAppStatus(context: Context, packageName: String?, openType: Int): Int {
        if (packageName.isNullOrEmpty()) return 0
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            1
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }
    }

    fun queryAllApps(context: Context): List<ResolveInfo> =
        context.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_VIEW).setType("*/*"), 0
        )

    fun queryAppsByExtension(context: Context, extension: String?): List<ResolveInfo> =
        context.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_VIEW).setType(getMimeType(extension)), 0
        )

    companion object {
        private const val PREFS = "app_recommend_default_apps"

        private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        @JvmStatic
        fun getMimeType(extension: String?): String =
            extension?.lowercase()?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) } ?: "*/*"
    }
}
