package com.cyviren.compass.vip.domain.job.server.response

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import java.util.Locale

class PriceFormatterTest {

    private val defaultLocale = Locale.getDefault()

    @Before
    fun setUp() = Locale.setDefault(Locale.US)

    @After
    fun tearDown() = Locale.setDefault(defaultLocale)

    @Test
    fun pricesFollowEachCurrencysDisplayRule() {
        // USD, EUR and GBP are cut to one decimal and end in 9.
        assertEquals("12.39", formatPrice("usd", 12.345))
        assertEquals("5.09", formatPrice("EUR", 5.0))
        // Currencies without minor units show no decimals.
        assertEquals("1235", formatPrice("JPY", 1234.5))
        assertEquals("15000", formatPrice("krw", 15000.0))
        // Others show two decimals.
        assertEquals("3.46", formatPrice("CAD", 3.456))
    }

    @Test
    fun serverPricesInHundredthsDropTrailingZeros() {
        assertEquals("19.99", formatPriceNumber(1999.0))
        assertEquals("19.5", formatPriceNumber(1950.0))
        assertEquals("20", formatPriceNumber(2000.0))
    }
}
