package com.torsavio.united.international.ads.adx.helper

import java.util.Locale

/**
 * Language handed to the video ad SDK's settings, so ad UI text follows the device language.
 */
object AdxLanguageHelper {

    /** ISO 639 code of the default locale, e.g. "en". */
    @JvmStatic
    fun getLanguageCode(): String = Locale.getDefault().language
}
