package com.torsavio.united.international.ads.init.revenue

import android.content.Context
import android.preference.PreferenceManager

/**
 * Reads the user's ad consent that a consent dialog stored under the IAB TCF keys in the default
 * shared preferences; with none stored, GDPR counts as not applicable and the consent string is
 * empty.
 */
object GdprConsent {

    private const val KEY_GDPR_APPLIES = "IABTCF_gdprApplies"
    private const val KEY_TC_STRING = "IABTCF_TCString"

    @Suppress("DEPRECATION")
    private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

    @JvmStatic
    fun isGdprApplicable(context: Context): Boolean =
        runCatching { prefs(context).getInt(KEY_GDPR_APPLIES, 0) == 1 }.getOrDefault(false)

    @JvmStatic
    fun getTcString(context: Context): String =
        runCatching { prefs(context).getString(KEY_TC_STRING, null) }.getOrNull().orEmpty()
}
