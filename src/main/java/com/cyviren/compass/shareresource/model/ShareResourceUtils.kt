/*
 * Helpers around ShareResourceDataItem fill event trace parameters, build and recognise a
 * placeholder item, strip file extensions, and build a video URL or a channel key. Each helper is
 * an extension function; the top-level functions and the ShareResourceUtils object forward to them
 * so they can be called with the receiver as an argument.
 */
package com.cyviren.compass.shareresource.model

import com.cyviren.compass.shareresource.domain.getShareResourceVideoUrl
import com.cyviren.compass.statistics.EventTraceParamsWrapper

/**
 * YouTube items take the url from origin_res_id and the category from the YouTube category name,
 * others from the share URL and channel name; a missing YouTube info writes the url as the text
 * null.
 */
fun EventTraceParamsWrapper.fillTraceParams(info: ShareResourceDataItem) {
    if (info.isYoutubeResource()) {
        to("url", info.youtubeInfo?.origin_res_id.toString())
    } else {
        to("url", info.getShareUrl())
    }
    to("type", info.getFromName())
    if (info.isYoutubeResource()) {
        to("category", info.getYoutubeCategoryName() ?: "")
    } else {
        to("category", info.getChannelName())
    }
}

/**
 * The 1001L handed to ResourceInfo matches the id isSpecialResource tests for, so this item is
 * recognised as the placeholder; every call builds a new item.
 */
fun createEmptyItem() : ShareResourceDataItem {
    return ShareResourceDataItem(
        0,
        ShareResourceDataItem.ShareUser(),
        ShareResourceDataItem.ShareInfo(0L, "", 0L, 0L, "", "", 0L, 0L, 0L, 0L, null, null),
        ShareResourceDataItem.ResourceInfo(1001L, 0, 0, "", 3, 0, 0, 0, 0L, 0L, null, 0, null, 0, 0, 0, 0),
        ShareResourceDataItem.YoutubeInfo(),
    )
}

/**
 * Cuts only at the last dot, so "a.b.mp4" becomes "a.b" and a name whose only dot comes first
 * becomes empty.
 */
fun ShareResourceDataItem.ResourceInfo.getNameWithoutExtension(): String {
    return if (name.contains(".")) {
        name.substringBeforeLast(".")
    } else {
        name
    }
}

fun ShareResourceDataItem.ShareInfo.getFileNameWithoutExtension(): String {
    return if (fileName.contains(".")) {
        return fileName.substringBeforeLast(".")
    } else {
        fileName
    }
}

/**
 * Any exception while building the URL, as well as a null result, yields an empty string.
 */
fun ShareResourceDataItem.getShareVideoUrlOrEmpty(): String {
    return runCatching {
        getShareResourceVideoUrl(shareInfo.path, shareInfo.uk, shareInfo.shareId, shareInfo.fsId)
    }.getOrNull().orEmpty()
}

fun ShareResourceDataItem.getChannelKey() = if (isYoutubeResource()) youtubeInfo?.channelId.orEmpty() else shareInfo.uk.toString()

fun ShareResourceDataItem.isSpecialResource() : Boolean {
    return resourceInfo?.id == 1001L
}

/**
 * Static-style entry points for the helpers above; the placeholder item (resource id 1001) marks
 * the slot of an ad in a feed.
 */
/** The trace parameters of a resource, under the names the screens call them by. */
fun appendResourceParams(params: EventTraceParamsWrapper, info: ShareResourceDataItem) =
    params.fillTraceParams(info)

fun EventTraceParamsWrapper.addShareResourceParams(info: ShareResourceDataItem) = fillTraceParams(info)

/** The ad placeholder stands in a feed but has nothing to save, share or open. */
fun isResourceUnavailable(item: ShareResourceDataItem): Boolean = item.isSpecialResource()

/** The call form of [fillTraceParams] with the wrapper as first argument. */
@JvmName("fillTraceParamsOf")
fun fillTraceParams(params: EventTraceParamsWrapper, info: ShareResourceDataItem) = params.fillTraceParams(info)

/**
 * The JVM names keep these argument-first forms from clashing with the extensions of the same
 * name, which compile to static methods with the same parameters.
 */
@JvmName("fileNameWithoutExtensionOf")
fun getFileNameWithoutExtension(info: ShareResourceDataItem.ShareInfo): String = info.getFileNameWithoutExtension()

@JvmName("channelKeyOf")
fun getChannelKey(item: ShareResourceDataItem) = item.getChannelKey()

object ShareResourceUtils {
    fun fillTraceParams(params: EventTraceParamsWrapper, info: ShareResourceDataItem) =
        params.fillTraceParams(info)

    // Written with the package name because the plain name here would resolve to this member and
    // call itself.
    fun createEmptyItem(): ShareResourceDataItem = com.cyviren.compass.shareresource.model.createEmptyItem()

    // Ad and empty items are built alike, so isAdItem and isSpecialResource both return true for
    // either.
    fun createAdItem(): ShareResourceDataItem = createEmptyItem()

    fun isSpecialResource(item: ShareResourceDataItem): Boolean = item.isSpecialResource()

    fun isAdItem(item: ShareResourceDataItem): Boolean = item.isSpecialResource()

    fun getNameWithoutExtension(info: ShareResourceDataItem.ResourceInfo): String = info.getNameWithoutExtension()

    fun getFileNameWithoutExtension(info: ShareResourceDataItem.ShareInfo): String = info.getFileNameWithoutExtension()

    fun getShareVideoUrlOrEmpty(item: ShareResourceDataItem): String = item.getShareVideoUrlOrEmpty()
}
