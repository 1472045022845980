package com.cyviren.compass.ui.preview.audio.player.helper

import org.junit.Assert.assertEquals
import org.junit.Test

/** The orders the audio list steps through: loop wraps at both ends, shuffle visits every item once. */
class PlayOrderTest {

    @Test
    fun loopOrderWrapsPastTheLastItemAndStaysAtTheFirst() {
        val order: IPlayOrder = LoopPlayOrder()
        order.setSize(3)
        order.setCurrent(1)
        assertEquals(2, order.next())
        assertEquals(0, order.next())
        // At index 0 previous keeps the index.
        assertEquals(0, order.previous())
        order.setCurrent(2)
        assertEquals(1, order.previous())
    }

    @Test
    fun shuffleOrderPlaysEachItemOncePerRound() {
        val order: IPlayOrder = ShuffleAudioHelper()
        order.setSize(50)
        order.setCurrent(0)
        val seen = mutableSetOf(0)
        repeat(49) { seen.add(order.next()) }
        assertEquals((0 until 50).toSet(), seen)
    }
}
