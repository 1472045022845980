/*
 * Logs one named event to AppsFlyer, to Firebase Analytics, or to both through logAll. Each
 * positional feature parameter is paired with the key at the same index from getOtherKeys().
 */
package com.cyviren.compass.statistics

import android.annotation.SuppressLint
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.statistics.OtherStatisticsKeys.getOtherKeys

@Tag("UserFeatureReporter")
class UserFeatureReporter(private val eventName: String, private vararg val featureParams: String) {
    fun logToAppsFlyer() {
        val params = mutableMapOf<String, Any>()
        // Parameters beyond the number of keys are dropped. For example, five parameters with
        // three keys send only the first three. With fewer parameters than keys, the later keys
        // are simply left out.
        for ((index, value) in featureParams.take(getOtherKeys().size).withIndex()) {
            params[getOtherKeys()[index]] = value
        }

        AppsFlyerLib.getInstance().logEvent(BaseApplication.getInstance(), eventName, params)
    }

    fun logAll(){
        logToAppsFlyer()
        logToFirebase()
    }

    @SuppressLint("MissingPermission")
    fun logToFirebase() {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(BaseApplication.getInstance())
        firebaseAnalytics.logEvent(eventName) {
            for ((index, value) in featureParams.take(getOtherKeys().size).withIndex()) {
                param(getOtherKeys()[index], value)
            }
        }
    }
}
