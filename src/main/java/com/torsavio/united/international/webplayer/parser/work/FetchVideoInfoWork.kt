package com.torsavio.united.international.webplayer.parser.work

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torsavio.united.international.webplayer.common.WebPlayerUtils
import com.torsavio.united.international.webplayer.parser.model.DetailInfo
import com.torsavio.united.international.webplayer.parser.model.Thumbnail
import com.torsavio.united.international.webplayer.parser.model.ThumbnailItem
import com.torsavio.united.international.webplayer.parser.model.Video
import com.torsavio.united.international.webplayer.parser.model.YoutubeVideoInfo
import com.torsavio.united.international.webplayer.parser.work.base.IYoutubeWork
import kotlinx.coroutines.launch
import okhttp3.Response

/**
 * Fetches the watch page of one video (given by its id or any of its links) and reads the video's
 * details and streams from the player data in it. The callback runs once, off the main thread,
 * with null when the page could not be had or holds no player data.
 */
class FetchVideoInfoWork(
    private val videoId: String,
    private val callback: suspend (work: FetchVideoInfoWork, info: YoutubeVideoInfo?) -> Unit
) : IYoutubeWork() {

    private var info: YoutubeVideoInfo? = null
    private var called = false

    fun start() {
        if (extractVideoId(videoId) == null) notifyWaitingCallbacks(ERR_INIT) else loadNext()
    }

    fun startRun() = start()

    override suspend fun onWorkInit(): Boolean = extractVideoId(videoId) != null

    override suspend fun getUrl(): String =
        "https://www.youtube.com/watch?v=${extractVideoId(videoId)}&hl=en"

    override suspend fun onHandleResponse(response: Response): Boolean {
        info = parseWatchPage(response.body?.string().orEmpty())
        return info != null
    }

    override suspend fun canLoadNext(): Boolean = info == null

    override fun notifyWaitingCallbacks(errCode: Int?) {
        if (called) return
        called = true
        val result = if (errCode == null) info else null
        WebPlayerUtils.getScope().launch { callback(this@FetchVideoInfoWork, result) }
    }

    companion object {
        private val ID = Regex("^[A-Za-z0-9_-]{11}$")
        private val ID_IN_LINK =
            Regex("(?:[?&]v=|youtu\\.be/|/shorts/|/embed/|/live/|/v/)([A-Za-z0-9_-]{11})(?![A-Za-z0-9_-])")

        /** The 11-character id from a bare id or a video link; null for anything else. */
        fun extractVideoId(idOrUrl: String): String? {
            val text = idOrUrl.trim()
            if (ID.matches(text)) return text
            return ID_IN_LINK.find(text)?.groupValues?.get(1)
        }

        /** Reads the player data (ytInitialPlayerResponse) out of a watch page. */
        fun parseWatchPage(html: String): YoutubeVideoInfo? {
            val json = extractJsonObject(html, "ytInitialPlayerResponse") ?: return null
            val root = runCatching { JsonParser.parseString(json).asJsonObject }.getOrNull() ?: return null
            return parsePlayerResponse(root)
        }

        /** The `{...}` that follows the first `name =` in [text], matched brace by brace. */
        internal fun extractJsonObject(text: String, name: String): String? {
            var at = text.indexOf(name)
            while (at >= 0) {
                var i = at + name.length
                while (i < text.length && text[i].isWhitespace()) i++
                if (i < text.length && text[i] == '=') {
                    i++
                    while (i < text.length && text[i].isWhitespace()) i++
                    if (i < text.length && text[i] == '{') return matchBraces(text, i)
                }
                at = text.indexOf(name, at + name.length)
            }
            return null
        }

        private fun matchBraces(text: String, start: Int): String? {
            var depth = 0
            var inString = false
            var i = start
            while (i < text.length) {
                val c = text[i]
                if (inString) {
                    if (c == '\\') i++ else if (c == '"') inString = false
                } else when (c) {
                    '"' -> inString = true
                    '{' -> depth++
                    '}' -> if (--depth == 0) return text.substring(start, i + 1)
                }
                i++
            }
            return null
        }

        internal fun parsePlayerResponse(root: JsonObject): YoutubeVideoInfo? {
            val details = root.obj("videoDetails") ?: return null
            val lengthSeconds = details.str("lengthSeconds")?.toLongOrNull() ?: 0L
            val detailInfo = DetailInfo(
                videoId = details.str("videoId"),
                title = details.str("title"),
                channelId = details.str("channelId"),
                author = details.str("author"),
                lengthSeconds = lengthSeconds,
                thumbnail = details.obj("thumbnail")?.getAsJsonArray("thumbnails")?.mapNotNull {
                    val thumb = it as? JsonObject ?: return@mapNotNull null
                    ThumbnailItem(thumb.str("url"), thumb.int("width"), thumb.int("height"))
                }?.let { Thumbnail(it) }
            )
            val duration = formatDuration(lengthSeconds)
            val streaming = root.obj("streamingData")
            val muxed = streaming.formats("formats").mapNotNull { toVideo(it, duration, true) }
            val adaptive = streaming.formats("adaptiveFormats")
            val videos = adaptive.filter { it.str("mimeType").orEmpty().startsWith("video/mp4") }
                .mapNotNull { toVideo(it, duration, false) }
            val audios = adaptive.filter { it.str("mimeType").orEmpty().startsWith("audio/mp4") }
                .mapNotNull { toVideo(it, duration, true) }
            return YoutubeVideoInfo(
                detailInfo = detailInfo,
                videoList = (muxed + videos).sortedBy { it.height },
                audioList = audios.sortedBy { it.size },
                ownerProfileUrl = root.obj("microformat")?.obj("playerMicroformatRenderer")?.str("ownerProfileUrl")
            )
        }

        /** Streams without a direct URL (ciphered ones) are left out. */
        private fun toVideo(format: JsonObject, duration: String, hasAudio: Boolean): Video? {
            val url = format.str("url") ?: return null
            val mime = format.str("mimeType").orEmpty()
            val height = format.int("height")
            val resolution = format.str("qualityLabel")
                ?: if (mime.startsWith("audio")) "${(format.int("averageBitrate").takeIf { it > 0 } ?: format.int("bitrate")) / 1000}kbps"
                else "${height}p"
            return Video(
                itag = format.int("itag"),
                url = url,
                mimeType = mime,
                resolution = resolution,
                size = format.str("contentLength")?.toLongOrNull() ?: 0L,
                duration = duration,
                approxDurationMs = format.str("approxDurationMs"),
                height = height,
                hasAudio = hasAudio
            )
        }

        /** 59 -> "0:59", 3671 -> "1:01:11". */
        fun formatDuration(seconds: Long): String {
            val h = seconds / 3600
            val m = seconds % 3600 / 60
            val s = seconds % 60
            return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
        }

        private fun JsonObject.obj(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject
        private fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
        private fun JsonObject.int(key: String): Int = runCatching { get(key)?.asInt }.getOrNull() ?: 0
        private fun JsonObject?.formats(key: String): List<JsonObject> =
            this?.get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { it as? JsonObject }.orEmpty()
    }
}
