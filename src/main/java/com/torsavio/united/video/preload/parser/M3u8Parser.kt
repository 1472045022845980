package com.torsavio.united.video.preload.parser

import android.content.Context
import org.json.JSONObject
import java.io.File
import java.io.InputStream
import java.security.MessageDigest

/**
 * Reads the stream service's answer for several videos at once: a JSON object that maps each
 * requested file path to its HLS playlist text. Each playlist is saved as a file under the cache
 * folder (named by the path's md5, so a later answer for the same path replaces it), and the
 * result maps path to that file. Entries whose text is not a playlist (#EXTM3U) are left out;
 * an answer that is not such an object gives an empty map.
 */
class M3u8Parser {

    fun parse(context: Context, stream: InputStream): Map<String, File> {
        val json = runCatching { JSONObject(stream.bufferedReader().readText()) }.getOrNull()
            ?: return emptyMap()
        val dir = File(context.cacheDir, DIR_NAME).apply { mkdirs() }
        val result = LinkedHashMap<String, File>()
        for (path in json.keys()) {
            val playlist = json.optString(path)
            if (!playlist.trimStart('\uFEFF', ' ', '\n', '\r', '\t').startsWith(HEADER)) {
                continue
            }
            val file = File(dir, md5(path) + ".m3u8")
            file.writeText(playlist)
            result[path] = file
        }
        return result
    }

    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }

    private companion object {
        const val HEADER = "#EXTM3U"
        const val DIR_NAME = "video_preload_m3u8"
    }
}
