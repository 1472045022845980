package com.torsavio.united.video.preload.parser

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The stream service's multi-video answer is split into one saved playlist per requested path. */
@RunWith(RobolectricTestRunner::class)
class M3u8ParserTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun savesEachPlaylistAndSkipsEntriesThatAreNoPlaylist() {
        val body = """{"/v/a.mp4":"#EXTM3U\n#EXTINF:4,\nseg0.ts\n","/v/b.mp4":"error 31045"}"""
        val result = M3u8Parser().parse(context, body.byteInputStream())

        assertEquals(setOf("/v/a.mp4"), result.keys)
        assertTrue(result.getValue("/v/a.mp4").readText().startsWith("#EXTM3U"))
    }

    @Test
    fun answerThatIsNoJsonObjectGivesNoEntries() {
        assertTrue(M3u8Parser().parse(context, "#EXTM3U\nseg0.ts".byteInputStream()).isEmpty())
    }
}
