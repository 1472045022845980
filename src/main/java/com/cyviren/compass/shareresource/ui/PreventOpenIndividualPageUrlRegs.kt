/*
 * Turns a remotely configured JSON array of pattern strings into compiled regular expressions,
 * rebuilt on each call.
 */
package com.cyviren.compass.shareresource.ui

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cyviren.compass.config.RemoteConfigHolder

internal object PreventOpenIndividualPageUrlRegs : Function0<List<Regex>> {
    override fun invoke(): List<Regex> =
        runCatching {
            mutableListOf<Regex>().apply {
                for (regStr in Gson().fromJson<List<String>>(
                    RemoteConfigHolder.ConfigStore.getString("search_web_prevent_open_individual_page_url_regs"),
                    object : TypeToken<List<String>>() {}.type
                )) {
                    // Invalid patterns are skipped
                    runCatching {
                        // Example: ["a+", "("] keeps only a+.
                        Regex(regStr)
                    }.getOrNull()?.let { add(it) }
                }
            }
        }.getOrNull().orEmpty()
}
