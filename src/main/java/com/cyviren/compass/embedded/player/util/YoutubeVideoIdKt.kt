package com.cyviren.compass.embedded.player.util

import com.torsavio.united.international.webplayer.parser.work.FetchVideoInfoWork

/**
 * The 11-character YouTube video id of a resource id that is either the bare id or a video link;
 * anything else is returned unchanged.
 */
fun toYoutubeVideoId(resId: String): String = FetchVideoInfoWork.extractVideoId(resId) ?: resId
