/*
 * Callback contract that hands a JSON object of parameters to its implementer.
 */
package com.cyviren.compass.util

import org.json.JSONObject

interface IHybridParamsCallback {
    fun onParamsCallback(paramsJson: JSONObject)
}
