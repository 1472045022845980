/*
 * Media is a serializable media record whose constructor fields, except type, carry @Column. Its
 * open methods give default answers that a subclass can override, and each one calls its callback
 * directly before returning. fetchPath and fetchYoutubeVideoId pass back the stored path or
 * youtubeVideoId with no error. queryMedia and queryRelatedMedia report null, fetchPlaybackRate
 * reports 0, canPlay is false and isPlayable is true. Equality and hashing depend only on playId.
 */
package com.jaldevel.drive.embedded.player.media

import android.content.Context
import com.jaldevel.drive.embedded.player.core.ErrorInfo
import com.jaldevel.drive.preview.video.VideoPlayerConstants
import com.torsavio.autodata.Column
import java.io.Serializable

/**
 * 文件回调数据类
 */
open class Media(@Column val playId: String? = "",
                 @Column val albumId: String? = "",
                 val type: Int? = null,
                 @Column var path: String? = null,
                 @Column val title: String? = "",
                 @Column val desc: String? = "",
                 @Column val duration: Long? = null,
                 @Column val coverUrl: String? = "",
                 @Column val fsId: Long? = null,
                 @Column val md5: String? = null,
                 @Column val resolution: VideoPlayerConstants.VideoPlayResolution = VideoPlayerConstants.VideoPlayResolution.RESOLUTION_360P,
                 @Column val youtubeVideoId: String? = null
) : Serializable {

    val streamUrl: String? = null
    open val subtitlePath: String? = null

    open fun getDownloadUrl(): String? = null

    open fun onPlayProgress(context: Context, progress: Long, duration: Long) {
    }

    /**
     * Two Media objects with the same playId are equal even if their other fields or subclasses
     * differ, and two with null playIds are equal too; a null or non-Media argument falls through
     * to Any.equals and compares unequal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other != null && other is Media) {
            other.playId == playId
        } else {
            super.equals(other)
        }
    }

    /**
     * This matches equals: a null playId hashes to 0, so objects that are equal always share a
     * hash.
     */
    override fun hashCode(): Int {
        return playId?.hashCode() ?: 0
    }

    /**
     * fsId, md5, resolution, streamUrl and subtitlePath are left out of this text.
     */
    override fun toString(): String {
        return "Media(playId='$playId', albumId='$albumId', type=$type, path=$path, title=$title, " +
                "desc=$desc, duration=$duration, coverUrl=$coverUrl, youtubeVideoId=$youtubeVideoId)"
    }


    open fun isPlayable(): Boolean {
        return true
    }

    open fun fetchPath(
        context: Context,
        finish: (String?, ErrorInfo?) -> Unit
    ) {
        // path is a var, so this passes on whatever value was last assigned to it.
        finish(path, null)
    }

    open fun queryRelatedMedia(context: Context, result: (Media?) -> Unit) {
        result(null)
    }

    open fun fetchPlaybackRate(context: Context, rate: (Long) -> Unit) {
        rate(0)
    }

    open fun canPlay(context: Context): Boolean {
        return false
    }

    open fun queryMedia(context: Context, result: (Media?) -> Unit) {
        result(null)
    }

    open fun fetchYoutubeVideoId(
        context: Context,
        finish: (String?, ErrorInfo?) -> Unit
    ) {
        finish(youtubeVideoId, null)
    }

    companion object Companion
}
