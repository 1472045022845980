/*
 * Turns a local ShareResourceDataItem into a ShareNewEmailInfo by serializing it to JSON with
 * Gson, parsing that JSON into the generated class of the same name, and passing the result to
 * ShareEmailFacade. Any exception along the way yields null instead. The remaining functions are
 * aliases over the two conversions, and buildShareText joins the name and link, skipping blank
 * ones.
 */
package com.cyviren.compass.shareresource.util

import com.google.gson.Gson
import com.torsavio.united.record.util.ShareEmailFacade
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.ui.share.ShareNewEmailInfo

fun ShareResourceDataItem.toShareNewEmailInfo(): ShareNewEmailInfo? {
    // Any throwable from Gson or the facade is caught here and turns into a null result, so
    // callers must handle null.
    return runCatching {
        val gson = Gson()
        val jsonStr = gson.toJson(this).toString()
        // Gson copies values by matching JSON field names, so fields the target class lacks are
        // dropped and missing ones keep Gson's defaults.
        val fromJson = gson.fromJson(
            jsonStr,
            rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.ShareResourceDataItem::class.java
        )
        ShareEmailFacade
            .buildShareEmail(fromJson)
    }.getOrNull()
}

fun ShareResourceDataItem.toShareNewEmailInfoWithUrl(shareUrl: String): ShareNewEmailInfo? {
    return runCatching {
        val gson = Gson()
        val jsonStr = gson.toJson(this).toString()
        // This is the same round trip as above; only the facade call differs, passing the caller's
        // shareUrl through.
        val fromJson = gson.fromJson(
            jsonStr,
            rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.ShareResourceDataItem::class.java
        )
        ShareEmailFacade
            .buildShareEmailWithUrl(fromJson, shareUrl)
    }.getOrNull()
}

/** The same conversions under the names the share sheets call them by. */
@JvmName("toShareEmailInfoOf")
fun toShareEmailInfo(item: ShareResourceDataItem): ShareNewEmailInfo? = item.toShareNewEmailInfo()

/**
 * This is one of several aliases; all of them inherit the null-on-failure behavior.
 */
fun ShareResourceDataItem.toShareEmailInfo(): ShareNewEmailInfo? = toShareNewEmailInfo()

fun ShareResourceDataItem.convertToShareEmailInfo(): ShareNewEmailInfo? = toShareNewEmailInfo()

fun buildShareExtra(item: ShareResourceDataItem): ShareNewEmailInfo? = item.toShareNewEmailInfo()

/**
 * The link is passed through unchecked to buildShareEmailWithUrl.
 */
fun buildShareExtraWithLink(item: ShareResourceDataItem, shareLink: String): ShareNewEmailInfo? =
    item.toShareNewEmailInfoWithUrl(shareLink)

/** The text that goes with a shared resource: its name, then its link. */
fun buildShareText(item: ShareResourceDataItem): String =
    listOf(item.resourceInfo.name, item.shareInfo.link).filter { it.isNotBlank() }.joinToString("\n")
