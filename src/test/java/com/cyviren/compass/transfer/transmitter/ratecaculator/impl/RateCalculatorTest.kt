package com.cyviren.compass.transfer.transmitter.ratecaculator.impl

import org.junit.Assert.assertEquals
import org.junit.Test

class RateCalculatorTest {

    @Test
    fun defaultRateIsPerStretchOrAverageAndCountsOnceCommitted() {
        val perStretch = RateCalculatorDefault()
        assertEquals(1000L, perStretch.calculateRate(1000, 1000))
        assertEquals(0L, perStretch.getCurrentRate(Long.MAX_VALUE))
        perStretch.commit()
        assertEquals(4000L, perStretch.calculateRate(2000, 500))
        assertEquals(1000L, perStretch.getCurrentRate(Long.MAX_VALUE))

        val average = RateCalculatorDefault().apply { setMode(1) }
        average.calculateRate(1000, 1000)
        assertEquals(2000L, average.calculateRate(3000, 1000))
        average.reset()
        assertEquals(0L, average.calculateRate(0, 0))
    }

    @Test
    fun blockRateAddsTheBlocksOverTheLongestTime() {
        val block = RateCalculatorBlock()
        block.calculateRate(1000, 500)
        block.calculateRate(1000, 1000)
        block.commit()
        assertEquals(2000L, block.getCurrentRate(Long.MAX_VALUE))
        block.commit()
        assertEquals(0L, block.getCurrentRate(Long.MAX_VALUE))
    }
}
