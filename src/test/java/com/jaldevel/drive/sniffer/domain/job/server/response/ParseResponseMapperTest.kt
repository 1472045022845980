package com.jaldevel.drive.sniffer.domain.job.server.response

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ParseResponseMapperTest {

    private fun entity(url: String, ext: String = "", resolution: String = "", size: Long = 0, tbr: Double = 0.0) =
        MediaEntity(format_id = "", ext = ext, resolution = resolution, url = url, size = size, tbr = tbr)

    @Test
    fun parsedVideoGivesMergedResourcesStreamsAndCover() {
        val response = VideoParseResponse(
            VideoParseResult(
                formats = listOf(entity("m1", ext = "", resolution = "640x360", size = 10)),
                audios = AudiosResult(m4a = listOf(entity("a1", size = 3, tbr = 128.0))),
                videos = VideosResult(v3gp = listOf(entity("g1")), mp4 = listOf(entity("p1", resolution = "1920x1080"))),
                duration = "42",
                thumbnail = "cover.jpg",
                title = "clip",
            ),
            errorNo = 0,
        )

        val result = response.toSniffResult()

        assertEquals("clip", result.title)
        assertEquals(42L, result.duration)
        assertEquals("cover.jpg", result.cover)
        val merged = result.resources!!.single()
        assertEquals("mp4", merged.type)
        assertEquals(640, merged.width)
        assertEquals(360, merged.height)
        assertEquals(10L, merged.size)
        assertFalse(merged.isAdaptiveStream)
        // mp4 streams come before 3gp ones, whatever the response order.
        assertEquals(listOf("p1", "g1"), result.videoList!!.map { it.url })
        assertTrue(result.videoList!!.all { it.isAdaptiveStream && it.thumbnails == "cover.jpg" })
        assertEquals(1920, result.videoList!![0].width)
        val audio = result.audioList!!.single()
        assertEquals("m4a", audio.type)
        assertEquals(128.0, audio.averageBitrate, 0.0)
        assertEquals("audio/m4a", audio.mimeType)
    }

    @Test
    fun missingDataGivesNoStreamsAndAnUnparsableDurationGivesZero() {
        assertNull(VideoParseResponse(null, errorNo = 7).toSniffResult().videoList)
        assertEquals(7, VideoParseResponse(null, errorNo = 7).toSniffResult().code)
        val noDuration = VideoParseResponse(
            VideoParseResult(audios = AudiosResult(), videos = VideosResult(), duration = "n/a"), errorNo = 0)
        assertEquals(0L, noDuration.toSniffResult().duration)
    }
}
