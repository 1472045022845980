package com.cyviren.compass.video.path

import com.cyviren.compass.transfer.P2pQualityHelper

/** Play urls of the shared videos that the web search page lists. */
object WebVideoPathUtil {

    /**
     * The m3u8 streaming url of the shared video [fsId] at [path] in the share [shareId] of the
     * user [uk], in the default play format. The page's results carry no sign, so none is sent.
     */
    @JvmStatic
    fun getWebVideoPlayPath(path: String, uk: String, shareId: String, fsId: String): String =
        P2pQualityHelper.getFeedVideoPlayPath(
            path, uk, shareId, "", "", fsId, P2pQualityHelper.getDefaultFormat(true)
        )
}
