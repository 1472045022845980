/*
 * Turns server tag data into a ShareResourceTag from the first tag of type year and of type type,
 * matched without regard to case, each split on commas; a missing tag list or tag gives an empty
 * list.
 */
package com.cyviren.compass.shareresource.model

import com.cyviren.compass.shareresource.domain.job.server.response.RichResCycleTagData

fun RichResCycleTagData.toShareResourceTag() : ShareResourceTag {
    val date = tags?.firstOrNull { "year".equals(it.type, true) }?.value?.split(",") ?: emptyList()
    val type = tags?.firstOrNull { "type".equals(it.type, true) }?.value?.split(",") ?: emptyList()
    // The first value gets an empty label and the last gets others: "a,b,c" labels b as itself and
    // c as others, and a lone value is labelled empty since index 0 is checked first.
    val categories = date.mapIndexed { index, s ->
        val label = when(index) {
            0 -> ""
            date.lastIndex -> "others"
            else -> s
        }
        Category(s, label)
    }
    val createTypes = type.mapIndexed { index, s ->
        val label = when(index) {
            0 -> ""
            type.lastIndex -> "others"
            else -> s
        }
        Category(s, label)
    }
    return ShareResourceTag(categories, createTypes)
}

object ShareResourceTagParser {
    fun toShareResourceTag(data: RichResCycleTagData): ShareResourceTag = data.toShareResourceTag()
}
