/*
 * Builds and caches home card entries from two device config JSON strings: an index mapping a
 * lowercased display name (or "default") to entry ids, and a table holding each entry's localized
 * titles, icon and scheme. getEntries parses on first use or while the cache is empty, and
 * hasEntries reuses the cache once loaded. A logout callback registered when the object
 * initializes clears the cache so the next call parses again.
 */
package com.cyviren.compass.home.util

import androidx.annotation.WorkerThread
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.account.OnLoginCallBack
import com.cyviren.compass.home.response.HomeCardItem
import com.cyviren.compass.util.DeviceUtil
import org.json.JSONObject

object HomeEntryCache {
    @Volatile
    private var cachedEntries: MutableList<HomeCardItem> = mutableListOf()

    @Volatile
    private var loaded = false

    init {
        Account.addLoginCallBack(object : OnLoginCallBack {
            override fun onLogin() {
            }

            override fun onLogout() {
                reset()
            }
        })
    }

    @WorkerThread
    fun getEntries(): List<HomeCardItem> {
        // An empty result is never cached, so while the config yields no entries every getEntries
        // call parses again.
        if (loaded && cachedEntries.isNotEmpty()) {
            return cachedEntries
        }
        val index = DeviceUtil.getEntryIndexConfig()
        val strings = DeviceUtil.getEntryStringsConfig()
        // Any failure, including malformed config JSON, yields an empty list instead of an
        // exception.
        val result = try {
            parseEntries(JSONObject(strings), JSONObject(index))
        } catch (e: Throwable) {
            e.printStackTrace()
            mutableListOf()
        }
        if (result.isNotEmpty()) {
            cachedEntries = result.toMutableList()
        }
        loaded = true
        return result
    }

    fun hasEntries(): Boolean {
        return if (loaded) {
            cachedEntries.isNotEmpty()
        } else {
            getEntries().isNotEmpty()
        }
    }

    fun reset() {
        loaded = false
        cachedEntries = mutableListOf()
    }

    private fun parseEntries(strings: JSONObject, index: JSONObject): List<HomeCardItem> {
        val result = mutableListOf<HomeCardItem>()
        val key = Account.displayName.lowercase()
        val keyEntries = index.optJSONArray(key) ?: index.optJSONArray("default") ?: return result
        if (keyEntries.length() == 0) return result

        val locale = BaseApplication.getInstance().resources.configuration.locale
        val currentLangCode = locale.language

        for (i in 0 until keyEntries.length()) {
            val entryId = keyEntries.optInt(i, -1)
            // Missing or non-integer ids read as -1 and are skipped.
            if (entryId == -1) continue
            val entry = strings.optJSONObject("$entryId") ?: continue
            // The title falls back from the device language code to "en", then to an empty string;
            // e.g. locale "zh" with only "en" present gives the English text.
            var listName = entry.optString(currentLangCode, "")
            if (listName.isEmpty()) {
                listName = entry.optString("en", "")
            }
            result.add(
                HomeCardItem(
                    featureId = "$entryId",
                    title = listName,
                    imgUrl = entry.optString("icon", ""),
                    scheme = entry.optString("scheme", ""),
                )
            )
        }
        return result
    }
}
