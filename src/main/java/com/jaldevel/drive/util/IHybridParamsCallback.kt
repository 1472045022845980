package com.jaldevel.drive.util

import org.json.JSONObject

/**
 * Hybrid container params callback
 *
 */
interface IHybridParamsCallback {
    /**
     * Receives the hybrid container params as a single JSON object.
     */
    fun onParamsCallback(paramsJson: JSONObject)
}
