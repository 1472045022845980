/*
 * Parcelable cursor over a list of recommended videos, where playNextVideo moves the index forward
 * only while a later item exists.
 */
package com.jaldevel.drive.ui.preview.video.helper

import android.os.Parcelable
import com.jaldevel.drive.ui.preview.video.recommend.response.RecommendVideoItem
import kotlinx.parcelize.Parcelize

@Parcelize
data class VideoPlayList(
    val videoPlayList: List<RecommendVideoItem>,
    private var currIndex: Int
) : Parcelable {

    fun getCurrPlayListVideo() = videoPlayList[currIndex]

    /**
     * With three items this is true at index 0 or 1 and false at 2, and an index of -1 also gives
     * false.
     */
    fun isPlayListHasNext() = currIndex in 0 until videoPlayList.lastIndex

    fun playNextVideo(): Boolean {
        if (isPlayListHasNext()) {
            currIndex++
            return true
        }
        return false
    }

    fun isLast() = !isPlayListHasNext()

    fun isOnlyOne() = videoPlayList.size == 1

}
