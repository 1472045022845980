/*
 * Reads channel header fields from the ytInitialData tree passed in at construction. Each getter
 * walks from the root on every call, caches nothing and returns an empty string when its value is
 * absent, so the getters can be called in any order.
 */
package com.cyviren.compass.shareresource.youtube.utils

import com.torsavio.united.international.webplayer.parser.json.JsonWrapper
import com.torsavio.united.international.webplayer.parser.json.asString
import com.torsavio.united.international.webplayer.parser.json.getChild
import com.torsavio.united.international.webplayer.parser.json.mapAs

/**
 * 频道页 ytInitialData 解析器，从 header.c4TabbedHeaderRenderer 中提取频道头信息：
 * - authorHeadIcon: header.c4TabbedHeaderRenderer.avatar.thumbnails[]（取最尾）
 * - authorName: header.c4TabbedHeaderRenderer.title
 * - subscribedCount: header.c4TabbedHeaderRenderer.subscriberCountText.runs[0].text
 */
class YtbInitialDataParser(private val ytbInitialData: JsonWrapper) {

    /**
     * Null urls become "" inside mapAs, so if the last avatar entry has no url the result is ""
     * rather than an earlier entry's url.
     */
    fun getAuthorHeadIcon(): String {
        // avatar.thumbnails 为数组，取最尾一项
        return ytbInitialData
            .getChild("header")
            .getChild("c4TabbedHeaderRenderer")
            .getChild("avatar")
            .getChild("thumbnails")
            .mapAs { getChild("url").asString() ?: "" }
            ?.lastOrNull() ?: ""
    }

    fun getAuthorName(): String {
        return ytbInitialData
            .getChild("header")
            .getChild("c4TabbedHeaderRenderer")
            .getChild("title")
            .asString() ?: ""
    }

    /**
     * Returns the display text of the first run as it is, not a parsed number.
     */
    fun getSubscriberCount(): String {
        return ytbInitialData
            .getChild("header")
            .getChild("c4TabbedHeaderRenderer")
            .getChild("subscriberCountText")
            .getChild("runs")
            .getChild(0)
            .getChild("text")
            .asString() ?: ""
    }
}
