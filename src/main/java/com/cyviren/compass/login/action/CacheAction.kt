/*
 * Serves four bridge actions over a key-value table in a content provider. execute picks a handler
 * by action name, and each handler parses the message params as JSON and does one delete, write or
 * query. Each handler then replies through sendResult with code 0, even when no key could be read.
 * Unknown actions get no reply.
 */
package com.cyviren.compass.login.action

import androidx.fragment.app.FragmentActivity
import com.torsavio.kotlin.database.extension.delete
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toCursor
import com.torsavio.kotlin.database.extension.toOne
import com.torsavio.kotlin.extension.ContentValues
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.kotlin.extension.invoke
import com.torsavio.united.core.util.JsonUtils
import com.cyviren.compass.business.core.webcache.WebCacheContract
import com.cyviren.compass.business.widget.webview.BaseHybridAction
import com.cyviren.compass.ui.webview.bridge.model.BridgeMessage
import org.json.JSONObject

/**
 * Handles the web-cache bridge actions by reading and writing rows of WebCacheContract.uri
 * through the activity's ContentResolver.
 */
class CacheAction(private val activity: FragmentActivity) : BaseHybridAction() {
    private fun removeCache(bridgeMessage: BridgeMessage) {
        val params = JsonUtils.toJsonObject(bridgeMessage.params)
        // optString gives "" for a missing "key", so key is null only when params are not valid
        // JSON. A message without "key" still runs the delete with "".
        val key = params?.optString("key")

        if (key != null) {
            // Deletes by the key column, reaching the provider through activity.
            WebCacheContract.uri.delete(activity).where(WebCacheContract.keyColumn).values(key)
        }
        sendResult(bridgeMessage, 0, null, null)
    }

    private fun setCache(bridgeMessage: BridgeMessage) {
        val params = JsonUtils.toJsonObject(bridgeMessage.params)
        val key = params?.optString("key")
        val value = params?.optString("val")
        // Inside this branch value is never null, because key and value are read from the same
        // non-null params.
        if (key != null) {
            // Writes one row holding the key and value columns to WebCacheContract.uri.
            activity.contentResolver.invoke {
                WebCacheContract.uri + ContentValues {
                    WebCacheContract.keyColumn - key
                    WebCacheContract.valueColumn - value
                }
            }
        }

        // The reply echoes key and val even when nothing was written.
        val jsonObject = JSONObject()
        JsonUtils.put(jsonObject, "key", key)
        JsonUtils.put(jsonObject, "val", value)
        sendResult(bridgeMessage, 0, null, jsonObject)
    }

    private fun getCache(bridgeMessage: BridgeMessage) {
        val params = JsonUtils.toJsonObject(bridgeMessage.params)
        val key = params?.optString("key")

        // A null key skips the query, leaving value null.
        val value = key?.let {
            WebCacheContract.uri
                .select(WebCacheContract.valueColumn)
                .where(WebCacheContract.keyColumn)
                .and(key)
                .toOne(activity) {
                    // getColumnIndex returns -1 when the column is absent. Both that case and a
                    // failing getString yield null rather than throwing.
                    val index = getColumnIndex(WebCacheContract.valueColumn.toString())
                    if (index >= 0) {
                        try {
                            getString(index)
                        } catch (e: Exception) {
                            null
                        }
                    } else {
                        null
                    }
                }
        }

        val jsonObject = JSONObject()
        // A missing row, missing column or read error all reply with "val": "".
        JsonUtils.put(jsonObject, "val", value ?: "")
        sendResult(bridgeMessage, 0, null, jsonObject)
    }

    private fun getAllCache(bridgeMessage: BridgeMessage) {
        val jsonObject = JSONObject()
        // Every row becomes one property of a single JSON object, and a null cursor leaves the
        // object empty. Rows with the same key, or with unreadable keys that fall back to "",
        // overwrite earlier ones.
        WebCacheContract.uri.select(
            WebCacheContract.keyColumn,
            WebCacheContract.valueColumn
        ).toCursor(activity)?.asSequence()?.forEach {
            val keyIndex = it.getColumnIndex(WebCacheContract.keyColumn.toString())
            val key = (if (keyIndex >= 0) {
                try {
                    it.getString(keyIndex)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }) ?: ""
            val valueIndex = it.getColumnIndex(WebCacheContract.valueColumn.toString())
            val value = if (valueIndex >= 0) {
                try {
                    it.getString(valueIndex)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
            JsonUtils.put(jsonObject, key, value)
        }

        sendResult(bridgeMessage, 0, null, jsonObject)
    }

    override fun execute(bridgeMessage: BridgeMessage?) {
        // A null message is ignored without a reply.
        bridgeMessage ?: return
        when (bridgeMessage.action) {
            "getAllCache" -> {
                getAllCache(bridgeMessage)
            }

            "removeCache" -> {
                removeCache(bridgeMessage)
            }

            "setCache" -> {
                setCache(bridgeMessage)
            }

            "getCache" -> {
                getCache(bridgeMessage)
            }
        }
    }
}
