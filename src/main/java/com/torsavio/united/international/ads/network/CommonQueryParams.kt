/*
 * Appends a fixed set of device, app, locale and network query parameters to an OkHttp URL
 * builder. Values come from the shared app params and from the SDK initializer's params, which may
 * be null, so several values can be null when the builder is called.
 */
package com.torsavio.united.international.ads.network

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.torsavio.united.international.ads.adx.helper.getLocaleString
import com.torsavio.united.international.ads.getAppCommonParams
import com.torsavio.united.international.ads.init.AdSdkInitializer
import okhttp3.HttpUrl

fun HttpUrl.Builder.addCommonParams() {
    // Both devuid and cuid carry the same cuid value.
    addQueryParameter("devuid", getAppCommonParams().cuid)
    addQueryParameter("cuid", getAppCommonParams().cuid)
    addQueryParameter("clienttype", AdSdkInitializer.getParams()?.clientType)
    addQueryParameter("channel", AdSdkInitializer.getParams()?.channel)
    addQueryParameter("version", getAppCommonParams().versionName)
    addQueryParameter("network_type",
        AdSdkInitializer.getParams()?.applicationContext?.getActiveNetworkName()
    )
    addQueryParameter("apn_id", getNetworkTypeCode())
    addQueryParameter("lang", getLocaleString())
    addQueryParameter("carrier",
        getCarrierInfo(AdSdkInitializer.getParams()?.applicationContext)
    )
    // The client clock in milliseconds at the moment the URL is built, not when the request is
    // sent.
    addQueryParameter("startDevTime", System.currentTimeMillis().toString())
    addQueryParameter("versioncode", getAppCommonParams().versionCode)
    // A process lifecycle in CREATED state means the app is in the background
    addQueryParameter(
        "activestatus",
        if (ProcessLifecycleOwner.get().lifecycle.currentState == Lifecycle.State.CREATED) {
            "5"
        } else {
            "0"
        }
    )
}
