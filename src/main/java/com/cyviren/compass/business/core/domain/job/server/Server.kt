/*
 * Fetches server configuration synchronously. The key-to-version map is encoded as a JSON array
 * and sent through an IApi built for the /api/ base path with the given common parameters. The
 * HTTP response is then handed to ResponseParser.
 */
package com.cyviren.compass.business.core.domain.job.server

import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.IApiFactory
import com.jaldevel.drive.network.base.ResponseParser
import com.torsavio.united.core.util.putValue
import com.cyviren.compass.business.core.domain.job.server.response.ConfigResponse
import com.cyviren.compass.network.request.RetrofitApiFactory
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call

/**
 * call.execute() blocks the calling thread, so this lambda must run off the Android main thread.
 */
val configServer: (Map<String, Int>, CommonParameters) -> ConfigResponse? = { keyMap, commonParameters ->

    val keyJsonArray = JSONArray()

    keyMap.forEach { (key, version) ->
        val keyJsonObject = JSONObject()
        // Each map entry becomes one object holding cfg_category_key and cfg_version, so {"a" to
        // 3} sends one element and an empty map sends an empty array.
        keyJsonObject.putValue("cfg_category_key", key)
        keyJsonObject.putValue("cfg_version", version)
        keyJsonArray.put(keyJsonObject)
    }

    val request = IApiFactory.create(
        RetrofitApiFactory,
        commonParameters,
        "/api/",
        IApi::class.java
    ) as IApi

    val call: Call<ConfigResponse> = request.getSysConfig(keyJsonArray.toString(), LocaleUtils.getLanguage())
    ResponseParser.parse(call.execute())
}
