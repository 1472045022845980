package com.torsavio.united.international.ads.statistics

import org.junit.Assert.assertEquals
import org.junit.Test

class AdStatisticsEventTest {

    @Test
    fun unitAndRequestIdsUnderTheSourcesNames() {
        // unit id given as adUnitId, request id under unitId
        AdStatisticsEvent.factory.create(isFullscreen = true, adType = "Max_Reward", unitId = "req1", adUnitId = "unit1").run {
            assertEquals("unit1", adUnitId)
            assertEquals("req1", requestId)
        }
        // the shown unit wins over adUnitId, which then is the request id
        AdStatisticsEvent.factory.create(isSuccess = true, ad = "Pangle", adUnitId = "req2", adShowUnitId = "unit2").run {
            assertEquals("unit2", adUnitId)
            assertEquals("req2", requestId)
            assertEquals("Pangle", adType)
        }
        // an explicit request id is kept
        AdStatisticsEvent.factory.create(success = true, requestId = "req3", unitId = "unit3").run {
            assertEquals("unit3", adUnitId)
            assertEquals("req3", requestId)
        }
    }

    @Test
    fun networkPlacementPriceAndTime() {
        // without a type name, networkName is the source name and requestNetworkName the network
        AdStatisticsEvent.factory.create(false, networkName = "Adx_Interstitial", requestNetworkName = "dsp",
            reqId = "r", placement = "p", adUnitId = "u", elapsedTime = 7, revenue = 0.002).run {
            assertEquals("Adx_Interstitial", adType)
            assertEquals("dsp", networkName)
            assertEquals("p", placement)
            assertEquals(7L, duration)
            assertEquals(2.0, priceMicros!!, 1e-9)
        }
        AdStatisticsEvent.factory.create(isMax = true, adType = "Max_AppOpen", adPlacement = "home",
            adNetwork = "net", adUnitId = "u", error = "boom").run {
            assertEquals("net", networkName)
            assertEquals("home", placement)
            assertEquals("boom", errorMessage)
            assertEquals(-1000.0, priceMicros!!, 1e-9)
        }
        // positional form: flag, type, request id, placement, unit, network
        AdStatisticsEvent.create(false, "Adx_Reward", "r9", "pl", "u9", "n9", showError = "x").run {
            assertEquals(listOf("Adx_Reward", "r9", "pl", "u9", "n9", "x"),
                listOf(adType, requestId, placement, adUnitId, networkName, errorMessage))
        }
    }
}
