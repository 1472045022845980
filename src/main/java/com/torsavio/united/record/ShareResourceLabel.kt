/*
 * Extension properties that turn a shared resource's numeric type, source and YouTube category
 * into display labels by looking them up in CategoryMap tables. Any lookup that throws or finds
 * nothing yields an empty string.
 */
package com.torsavio.united.record

import com.torsavio.united.record.category.CategoryMap
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.ShareResourceDataItem

val ShareResourceDataItem.resourceLabel: String
    get() = getTypeLabel(resourceInfo.type, this)

val ShareResourceDataItem.sourceLabel: String
    get() = if (isYoutubeResource) "youtube" else from.getFromLabel()

val ShareResourceDataItem.youtubeCategoryLabel: String
    get() = getYoutubeLabel(youtubeInfo?.categoryId, this)

/**
 * A missing category id counts as 0, so only a positive id marks the item as YouTube.
 */
val ShareResourceDataItem.isYoutubeResource: Boolean
    get() = (youtubeInfo?.categoryId ?: 0L) > 0L

private fun getTypeLabel(type: Number, dataItem: ShareResourceDataItem): String {
    // Adult content overrides the type table: adult == 1 gives NSFW whatever the type.
    if (dataItem.resourceInfo.adult == 1) return "NSFW"
    return runCatching { CategoryMap.typeLabels().get(type.toInt()) }.getOrNull().orEmpty()
}

fun Number.getFromLabel(): String {
    return runCatching { CategoryMap.fromLabels().get(toInt()) }.getOrNull().orEmpty()
}

private fun getYoutubeLabel(categoryId: Number?, dataItem: ShareResourceDataItem): String {
    if (categoryId == null) return ""
    // A shortsStatus of 1 wins over the category table.
    if (dataItem.youtubeInfo?.shortsStatus == 1) return "Shorts"
    return runCatching { CategoryMap.youtubeCategoryLabels().get(categoryId.toInt()) }.getOrNull().orEmpty()
}
