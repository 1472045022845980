/*
 * Holds a list of recommended videos and a cursor into it, and can be written to and rebuilt from
 * a Parcel. The parcel layout is the item count, then each item in order, then the index.
 * createFromParcel reads in that same order, so both sides must change together. The cursor moves
 * only forward, one step at a time, through playNextVideo.
 */
package com.cyviren.compass.ui.preview.video.helper

import android.os.Parcel
import android.os.Parcelable
import com.cyviren.compass.ui.preview.video.recommend.response.RecommendVideoItem

data class VideoPlayList(val videoPlayList: List<RecommendVideoItem>, private var currIndex: Int) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(videoPlayList.size)
            videoPlayList.forEach { videoItem ->
                videoItem.writeToParcel(parcel, flags)
            }
            writeInt(currIndex)
        }
    }

    companion object CREATOR : Parcelable.Creator<VideoPlayList> {
        override fun createFromParcel(parcel: Parcel) =
            VideoPlayList(
                arrayListOf<RecommendVideoItem>().apply {
                    // The count is read once as the range bound, and each item reads its own bytes
                    // before the trailing index is read.
                    for (index in 0 until parcel.readInt()) {
                        add(RecommendVideoItem.CREATOR.createFromParcel(parcel))
                    }}, parcel.readInt())

        override fun newArray(i: Int) = arrayOfNulls<VideoPlayList?>(i)
    }

    /**
     * fun:视频推荐列表当前播放视频参数体
     */
    fun getCurrPlayListVideo(): RecommendVideoItem {
        // Throws if currIndex is outside the list, for example an empty list with index 0.
        return videoPlayList[currIndex]
    }

    /**
     * fun:是否还有下一条，是返回true，否则返回false
     */
    fun isPlayListHasNext(): Boolean {
        // True only when a later item exists: with 3 items, indexes 0 and 1 give true and 2 gives
        // false. An empty list gives the empty range 0..-2, so the result is false.
        return currIndex in 0..(videoPlayList.size - 2)
    }

    fun isOnlyOne(): Boolean {
        return videoPlayList.size == 1
    }

    fun isLast(): Boolean {
        return !isPlayListHasNext()
    }

    /**
     * ret:是否还有下一条
     * fun:播放视频列表中当前视频的下一项
     */
    fun playNextVideo(): Boolean {
        // At the last item the index stays put and false is returned.
        val hasNext = isPlayListHasNext()
        if (hasNext) {
            currIndex++
        }

        return hasNext
    }
}
