package com.cyviren.compass.transfer

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class P2pQualityHelperTest {

    @Test
    fun resolutionNamesFollowTheShorterSide() {
        assertEquals("RESOLUTION_4K", P2pQualityHelper.getResolutionName("3840x2160"))
        assertEquals("M3U8_AUTO_1080", P2pQualityHelper.getResolutionName("width:1080,height:1920"))
        assertEquals("M3U8_AUTO_720", P2pQualityHelper.getResolutionName("1280x720"))
        assertEquals("M3U8_AUTO_360", P2pQualityHelper.getResolutionName("320x240"))
        assertEquals("", P2pQualityHelper.getResolutionName("720"))
        assertEquals("", P2pQualityHelper.getResolutionName(null))
    }

    @Test
    fun streamFormatIsCappedAt1080AndFallsBackToTheDefault() {
        assertEquals("M3U8_AUTO_1080", P2pQualityHelper.getFormatByResolution("2560x1440"))
        assertEquals("M3U8_AUTO_480", P2pQualityHelper.getFormatByResolution("854x480"))
        assertEquals(P2pQualityHelper.getDefaultFormat(true), P2pQualityHelper.getFormatByResolution(null))
    }

    @Test
    fun sharedStreamUrlCarriesTheShareAndTheFormat() {
        val url = Uri.parse(P2pQualityHelper.getFeedVideoPlayPath("/a b.mp4", "7", "9", "", "", "11", "M3U8_AUTO_720"))
        assertTrue(url.path!!.endsWith("/share/streaming"))
        assertEquals("7", url.getQueryParameter("uk"))
        assertEquals("9", url.getQueryParameter("shareid"))
        assertEquals("11", url.getQueryParameter("fid"))
        assertEquals("/a b.mp4", url.getQueryParameter("path"))
        assertEquals("M3U8_AUTO_720", url.getQueryParameter("type"))
    }
}
