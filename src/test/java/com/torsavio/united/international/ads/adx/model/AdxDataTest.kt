package com.torsavio.united.international.ads.adx.model

import android.os.Parcel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdxDataTest {

    private fun roundTrip(data: AdxData): AdxData {
        val parcel = Parcel.obtain()
        try {
            data.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return AdxData.CREATOR.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun parcelKeepsSeatsPriceDirectAdAndClientFields() {
        val seat = RtbSeat("native", "image", "{\"native\":{}}", 1.5, 3600, "dsp", Extra(2))
        val withDirect = AdxData(
            listOf(seat, seat.copy(extra = null, network = null)),
            Max(2.25),
            DirectAdResponse(text = "t", clickKey = "ck", ecpm = null),
            "tx-1",
            placement = "home",
            cacheId = "7"
        )
        assertEquals(withDirect, roundTrip(withDirect))

        val bare = AdxData(emptyList(), Max(0.0), null, null)
        val restored = roundTrip(bare)
        assertEquals(bare, restored)
        assertNull(restored.directAd)
        assertEquals("", restored.placement)
    }

    @Test
    fun hasAdNeedsASeatOrADirectAd() {
        assertTrue(AdxData(listOf(RtbSeat("banner", "html", "<div/>", 1.0, 60, null, null)), Max(1.0), null, null).hasAd())
        assertTrue(AdxData(emptyList(), Max(1.0), DirectAdResponse(), null).hasAd())
        assertFalse(AdxData(emptyList(), Max(1.0), null, null).hasAd())
    }

    @Test
    fun serverAnswerWithoutSeatsOrDataIsEmpty() {
        val gson = Gson()
        val filled = gson.fromJson(
            "{\"errno\":0,\"data\":{\"max\":{\"ecpm\":3.5},\"rtb_seat\":[{\"ad_type\":\"banner\"," +
                "\"material_type\":\"html\",\"adm\":\"<div/>\",\"price\":3.5,\"ad_expire\":60}]}}",
            AdxResponse::class.java
        )
        assertTrue(filled.isSuccess)
        assertTrue(filled.isNotEmpty())
        assertEquals(3.5, filled.data!!.max.ecpm, 0.0)

        // Gson leaves the absent seat list null although the type says otherwise.
        assertFalse(gson.fromJson("{\"errno\":0,\"data\":{\"max\":{\"ecpm\":0}}}", AdxResponse::class.java).isNotEmpty())
        val failed = gson.fromJson("{\"errno\":31,\"errmsg\":\"no ad\"}", AdxResponse::class.java)
        assertFalse(failed.isSuccess)
        assertFalse(failed.isNotEmpty())
    }
}
