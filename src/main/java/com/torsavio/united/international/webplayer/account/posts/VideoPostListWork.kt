package com.torsavio.united.international.webplayer.account.posts

import com.torsavio.united.international.webplayer.common.WebPlayerUtils
import com.torsavio.united.international.webplayer.parser.json.JsonWrapper
import com.torsavio.united.international.webplayer.parser.work.base.IYoutubeWork
import kotlinx.coroutines.launch

/**
 * Stand-in for the channel's video post list (the channel page parser is not in the tree): it
 * keeps the channel it was asked for and answers every page with no items and ERR_INIT.
 */
class VideoPostListWork(val channelId: String) {

    fun fetch(
        page: Int,
        pageCount: Int = -1,
        callback: suspend (page: Int, pageCount: Int, list: List<JsonWrapper>, errCode: Int?) -> Unit
    ) {
        WebPlayerUtils.getScope().launch { callback(page, pageCount, emptyList(), IYoutubeWork.ERR_INIT) }
    }
}
