package com.torsavio.android.gaea.safemode.model

import org.junit.Assert.assertEquals
import org.junit.Test

class CrashFlagTest {
    private val quickGap = 60_000L
    private val totalGap = 43_200_000L

    @Test
    fun crashesInsideTheWindowsAddUp() {
        val now = System.currentTimeMillis()
        val flag = CrashFlag(crashTime = now - 1_000, firstCrashTime = now - 5_000, crashQuickCnt = 1, crashToTalCnt = 3)

        flag.recordCrash(quickGap, totalGap)

        assertEquals(2, flag.crashQuickCnt)
        assertEquals(4, flag.crashToTalCnt)
    }

    @Test
    fun crashesOutsideTheWindowsStartOver() {
        val now = System.currentTimeMillis()
        // The last crash is older than the quick gap, the round older than the total gap.
        val flag = CrashFlag(crashTime = now - 2 * quickGap, firstCrashTime = now - 2 * totalGap, crashQuickCnt = 4, crashToTalCnt = 9)

        flag.recordCrash(quickGap, totalGap)

        assertEquals(0, flag.crashQuickCnt)
        assertEquals(1, flag.crashToTalCnt)
        assertEquals(flag.crashTime, flag.firstCrashTime)
    }

    @Test
    fun aQuickRecordKeepsTheRoundOpen() {
        val now = System.currentTimeMillis()
        val flag = CrashFlag(crashTime = now - 500, firstCrashTime = now - 10 * totalGap, crashQuickCnt = 0, crashToTalCnt = 7)

        flag.recordCrashQuick(2_000)

        assertEquals(1, flag.crashQuickCnt)
        assertEquals(8, flag.crashToTalCnt)
    }
}
