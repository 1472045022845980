/*
 * A playable media item: it carries identifiers, display metadata and a path, and is compared by
 * playId alone. Its open hooks give default results that subclasses may override: not
 * playable-restricted, no alternate or backup URL, null media, a rate of zero, and the stored path
 * or YouTube id. Results go to callbacks, which the defaults invoke at once on the calling thread.
 */
package com.cyviren.compass.embedded.player.media

import android.content.Context
import com.cyviren.compass.embedded.player.core.ErrorInfo
import com.cyviren.compass.preview.video.VideoPlayerConstants
import java.io.Serializable

open class Media
constructor(
    val playId: String? = "",
    private val albumId: String? = "",
    private val type: Int? = null,
    path: String? = null,
    val title: String? = "",
    private val desc: String? = "",
    private val duration: Long? = null,
    private val coverUrl: String? = "",
    val fsId: Long? = null,
    val md5: String? = null,
    val resolution: VideoPlayerConstants.VideoPlayResolution = VideoPlayerConstants.VideoPlayResolution.RESOLUTION_360P,
    val youtubeVideoId: String? = null
) : Serializable
{

    var path: String? = path
        private set

    var localPath: String? = null
        private set


    // Only playId counts, so two items with different paths or titles but the same playId are
    // equal, and two null playIds are also equal. A null or non-Media argument falls back to
    // identity equality.
    override fun equals(other: Any?): Boolean {
        if (other == null || other !is Media) {
            return super.equals(other)
        }
        return other.playId == this.playId
    }

    // Matches equals by hashing playId alone; a null playId hashes to 0.
    override fun hashCode(): Int {
        return playId?.hashCode() ?: 0
    }


    override fun toString(): String {
        return "Media(playId='$playId', albumId='$albumId', type=$type, path=$path, title=$title, desc=$desc, duration=$duration, coverUrl=$coverUrl, youtubeVideoId=$youtubeVideoId)"
    }

    open fun isPlayable(): Boolean {
        return true
    }

    open fun getAlternateUrl(): String? {
        return null
    }

    open fun getBackupUrl(): String? {
        return null
    }

    open fun isLocalOnly(context: Context): Boolean {
        return false
    }


    open fun fetchMedia(context: Context, result: (Media?) -> Unit) {
        result(null)
    }


    open fun fetchRate(context: Context, rate: (Long) -> Unit) {
        rate(0)
    }

    open fun resolveMedia(context: Context, result: (Media?) -> Unit){
        result(null)
    }

    // The default reports the constructor path with no error; localPath is never consulted here.
    open fun reportLocalPath(context: Context, finish: (String?, ErrorInfo?) -> Unit) {
       finish(path,null)
    }
    open fun resolveYoutubeUrl(context: Context, finish: (String?, ErrorInfo?) -> Unit){
        finish(youtubeVideoId,null)
    }

    open fun reportProgress(context: Context, position: Long, duration: Long) {
    }


}
