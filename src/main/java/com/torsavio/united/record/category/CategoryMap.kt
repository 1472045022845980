package com.torsavio.united.record.category

import com.cyviren.compass.shareresource.model.VideoCategories

/**
 * Label tables for play-record statistics. They are the share-resource tables of VideoCategories,
 * looked up by resource type, by source ("from": 1 resource circle, 2 webmaster, 3 youtube) and by
 * YouTube category id.
 */
object CategoryMap {

    fun typeLabels(): Map<Int, String> = VideoCategories.getCategoryNames()

    fun fromLabels(): Map<Int, String> = VideoCategories.getCategoryIconNames()

    fun youtubeCategoryLabels(): Map<Int, String> = VideoCategories.getYoutubeCategoryNames()

    /** Categories of a YouTube video, keyed by its category id. */
    fun getCategories(): Map<Int, String> = youtubeCategoryLabels()
}
