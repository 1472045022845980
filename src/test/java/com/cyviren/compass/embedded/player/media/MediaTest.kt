package com.cyviren.compass.embedded.player.media

import org.junit.Assert.assertEquals
import org.junit.Test

class MediaTest {

    @Test
    fun mediaOfOnePlayIdIsOneEntryInHashCollections() {
        val first = Media(playId = "42", path = "/video/a.mp4", title = "A")
        val again = Media(playId = "42", path = "/video/b.mp4", title = "B")
        assertEquals(1, hashSetOf(first, again).size)
        assertEquals("seen", hashMapOf(first to "seen")[again])
    }
}
