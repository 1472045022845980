package com.torsavio.united.video.preload.m3u8

import com.torsavio.united.video.preload.contract.PreviewType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class M3u8ParserTest {

    @get:Rule
    val folder = TemporaryFolder()

    private fun playlist(vararg lines: String): File =
        folder.newFile().apply { writeText(lines.joinToString("\n")) }

    @Test
    fun parsesSegmentsInOrderWithDurationAndByteRange() {
        val file = playlist(
            "#EXTM3U",
            "#EXT-X-TARGETDURATION:10",
            "#EXTINF:9.5,",
            "#EXT-X-BYTERANGE:1024@0",
            "https://host/v/seg0.ts?sign=a",
            "",
            "#EXTINF:4,title",
            "seg1.ts",
            "#EXT-X-ENDLIST"
        )

        val info = M3u8Parser().parse(file, "md5", PreviewType.TYPE_480)!!

        assertEquals(
            listOf(Slice("https://host/v/seg0.ts?sign=a", 9.5, 1024), Slice("seg1.ts", 4.0, -1)),
            info.slices
        )
    }

    @Test
    fun sliceCacheKeyIgnoresSignedQueryButNotVideoOrType() {
        val first = playlist("#EXTM3U", "#EXTINF:1,", "https://host/seg0.ts?sign=a")
        val refreshed = playlist("#EXTM3U", "#EXTINF:1,", "https://host/seg0.ts?sign=b")
        val parser = M3u8Parser()

        val key = parser.parse(first, "md5", PreviewType.TYPE_480)!!.sliceCacheKey
        assertEquals(key, parser.parse(refreshed, "md5", PreviewType.TYPE_480)!!.sliceCacheKey)
        assertNotEquals(key, parser.parse(first, "md5", PreviewType.TYPE_720)!!.sliceCacheKey)
        assertNotEquals(key, parser.parse(first, "other", PreviewType.TYPE_480)!!.sliceCacheKey)
    }

    @Test
    fun rejectsFilesThatAreNotPlaylists() {
        assertNull(M3u8Parser().parse(playlist("<html>error</html>"), "md5", PreviewType.TYPE_480))
        assertNull(M3u8Parser().parse(playlist(), "md5", PreviewType.TYPE_480))
    }
}
