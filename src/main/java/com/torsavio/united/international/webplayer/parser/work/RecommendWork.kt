package com.torsavio.united.international.webplayer.parser.work

import com.torsavio.united.international.webplayer.common.WebPlayerUtils
import com.torsavio.united.international.webplayer.parser.json.JsonWrapper
import com.torsavio.united.international.webplayer.parser.work.base.IYoutubeWork
import kotlinx.coroutines.launch

/**
 * Stand-in for the recommendations of a video page (the watch page parser is not in the tree):
 * every page is answered with no items and ERR_INIT.
 */
class RecommendWork(val videoId: String) {

    fun fetch(
        page: Int,
        pageCount: Int = -1,
        callback: suspend (page: Int, pageCount: Int, list: List<JsonWrapper>, errCode: Int?) -> Unit
    ) {
        WebPlayerUtils.getScope().launch { callback(page, pageCount, emptyList(), IYoutubeWork.ERR_INIT) }
    }
}
