/*
 * Reports a token by running a fresh FcmTokenReportUseCase's action.
 */
package com.cyviren.compass.fcmtoken

import android.content.Context

class FcmTokenReporter(private val context: Context) {

    fun reportToken(token: String) {
        // The returned LiveData, or null, is discarded.
        FcmTokenReportUseCase(context, token).action.invoke()
    }
}
