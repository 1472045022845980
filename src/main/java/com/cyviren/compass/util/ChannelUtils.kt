/*
 * True only when the app's configured channel is exactly google_play.
 */
package com.cyviren.compass.util

import com.jaldevel.drive.kernel.config.AppConstants
fun isGooglePlay(): Boolean {
    return AppConstants.channel == "google_play"
}
