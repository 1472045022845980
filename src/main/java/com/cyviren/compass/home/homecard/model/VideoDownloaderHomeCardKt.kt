/*
 * Turns preset names and website config entries into card items and routes their clicks to the
 * app's screens. Public wrappers delegate to private builders and navigators. Preset items use
 * drawables addressed by android.resource URIs, and only the "more" preset is marked selected. All
 * navigation requires the context to be a FragmentActivity and does nothing otherwise.
 */
@file:JvmName("VideoDownloaderHomeCardKt")

package com.cyviren.compass.home.homecard.model

import android.content.ContentResolver
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.cyviren.compass.config.VDConfigWebsite
import com.cyviren.compass.util.DeviceUtil
import rubik.generate.context.jaldevel_com_jaldevel_drive_network_search.SearchContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

fun toCardItem(name: String): HomeCardItem? {
    return buildPresetItem(name)
}

fun fromDownloadRecord(d: VDConfigWebsite): HomeCardItem {
    return buildDownloadItem(d)
}

fun openDownloadTab(context: Context, extra: String) = openOfflineUpload(context, extra)

fun openNetSearch(context: Context, url: String) {
    startNetSearch(context, url)
}

fun openWhatsAppStatus(context: Context, url: String) {
    startWhatsAppStatus(context, url)
}

private fun Context.getResourceUri(id: Int): String {
    return "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${resources.getResourcePackageName(id)}" +
            "/${resources.getResourceTypeName(id)}/${resources.getResourceEntryName(id)}" + "/"

}

/**
 * Recognises exactly "bt", "link" and "more"; any other name returns null and is filtered out by
 * the card.
 */
private fun buildPresetItem(name: String): HomeCardItem? {
    return when (name) {
        "bt" -> {
            HomeCardItem(BaseShellApplication.getContext().getString(R.string.bt_files),
                "",
                BaseShellApplication.getContext().getResourceUri(R.drawable.ic_bt_video_downloader_1),
                onClick = { openDownloadTab(it, "extra_bt_tab") })
        }

        "link" -> {
            HomeCardItem(BaseShellApplication.getContext().getString(R.string.link_url),
                "",
                BaseShellApplication.getContext().getResourceUri(R.drawable.ic_link_video_downloader),
                onClick = { openDownloadTab(it, "extra_link_tab") })
        }

        "more" -> {
            HomeCardItem(BaseShellApplication.getContext().getString(R.string.quick_action_more),
                "",
                BaseShellApplication.getContext().getResourceUri(R.drawable.ic_more_video_downloader),
                onClick = { openDownloadTab(it, "") }
            ).apply {
                // Because this is the only selected preset, it collects the website icons that
                // overflow the card's eight slots.
                selected = true
            }
        }
        else -> null
    }
}

private fun buildDownloadItem(c: VDConfigWebsite): HomeCardItem {
    // The target is chosen when clicked: a name equal to the status_saver string, ignoring case,
    // opens the status screen; any other name opens net search with the site URL.
    fun routeTo(context: Context) {
        if (BaseShellApplication.getContext().getString(R.string.status_saver).equals(c.name, true)) {
            openWhatsAppStatus(context, c.url)
        } else {
            openNetSearch(context, c.url)
        }
    }
    return HomeCardItem(c.name, c.url, c.iconUrl, onClick = ::routeTo)
}

private fun openOfflineUpload(context: Context, extra: String) {
    // For any other context type the call is silently ignored.
    if (context is FragmentActivity) {
        // Without a download tab the same extra is passed to a dialog; otherwise the main screen
        // switches to the download tab.
        if (!DeviceUtil.hasDownloadTab()) {
            DriveContext.showOfflineUploadDialog(context, extra)
        } else {
            DriveContext.switchMainAction(context, "TAB_DOWNLOAD", extra)
        }
    }
}

private fun startNetSearch(context: Context, downloadUrl: String) {

    if (context is FragmentActivity) {
        SearchContext.startActivityNetSearch(context, "", downloadUrl, false)
    }
}

private fun startWhatsAppStatus(context: Context, downloadUrl: String) {
    // Any exception thrown while opening the status screen is swallowed, so the click has no
    // effect.
    runCatching {
        if (context is FragmentActivity) {
            DriveContext.showWhatsAppStatusActivity(context, downloadUrl)
        }
    }
}
