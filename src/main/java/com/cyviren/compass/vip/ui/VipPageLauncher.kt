package com.cyviren.compass.vip.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.torsavio.kotlin.extension.e

/**
 * Opens the app store's own pages for the user's subscription: where a held payment is fixed
 * ([launch]) and where payment methods are set ([launchPaymentSettings]).
 */
object VipPageLauncher {

    private const val SUBSCRIPTIONS_URL = "https://play.google.com/store/account/subscriptions"
    private const val PAYMENT_METHODS_URL = "https://play.google.com/store/paymentmethods"

    /** The store's subscription page of this app. */
    fun launch(activity: Activity) {
        open(activity, "$SUBSCRIPTIONS_URL?package=${activity.packageName}")
    }

    fun launchPaymentSettings(activity: Activity) {
        open(activity, PAYMENT_METHODS_URL)
    }

    /** Without an app that shows the page, nothing opens. */
    private fun open(activity: Activity, url: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (error: ActivityNotFoundException) {
            error.e()
        }
    }
}
