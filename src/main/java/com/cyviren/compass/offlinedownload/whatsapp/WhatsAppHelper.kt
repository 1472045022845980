/*
 * Small helpers around intents aimed at the app package com.whatsapp. The installation check and
 * the launch both depend on the package manager returning a launch intent for that package, and
 * any exception becomes false. Sharing sends an ACTION_SEND intent pinned to that package, with
 * the file attached as a provider URI and a read grant.
 */
package com.cyviren.compass.offlinedownload.whatsapp

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.jaldevel.drive.kernel.system.FileUriProvider
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.R
import java.io.File

object WhatsAppHelper {

/**
 * 判断WhatsApp是否安装
 */
fun isWhatsAppInstalled(context: Context): Boolean {
    return try {
        val packageManager = context.packageManager
        val intent = packageManager.getLaunchIntentForPackage("com.whatsapp")
        intent != null
    } catch (e: Exception) {
        false
    }
}

/**
 * 启动WhatsApp
 */
fun openWhatsApp(context: Context, type:String?): Boolean {
    return try {
        val packageManager = context.packageManager
        val intent = packageManager.getLaunchIntentForPackage("com.whatsapp")
        if (intent != null) {
            context.startActivity(intent)
            true
        } else {
            // Only the missing-intent case shows a toast, while an exception returns false
            // silently.
            ToastUtils.showToast(R.string.whatsapp_not_installed)
            false
        }
    } catch (e: Exception) {
        false
    }
}

/**
 * 分享文件到WhatsApp
 */
fun shareFileToWhatsApp(context: Context, file: File) {
    val shareIntent = Intent(Intent.ACTION_SEND)
    shareIntent.type = "image/*" // 设置为图片类型

    // 使用FileUriProvider获取文件的Uri
    val fileUriProvider = FileUriProvider()
    val fileUri: Uri? = fileUriProvider.getProviderUri(context, file.path)

    // 使用FLAG_GRANT_READ_URI_PERMISSION来允许接收方读取文件
    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

    // 设置目标应用包名为WhatsApp
    shareIntent.setPackage("com.whatsapp")
    // Launch failures, such as finding no matching activity, are swallowed, so the caller gets no
    // signal.
    kotlin.runCatching { context.startActivity(shareIntent) }
}
}
