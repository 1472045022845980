/*
 * Builds the flags the server expects, then sends the token synchronously. pushOn is "0" only on
 * Android N or later when the app's notifications are disabled. backupOn packs the photo setting
 * as 1 and the video setting as 10 into one number. The API is created on each call with the
 * account credentials under "/api/report/", and the parsed Response is the lambda's result.
 */
package com.cyviren.compass.fcmtoken.server

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.account.Account
import com.cyviren.compass.network.request.RetrofitApiFactory

internal val reportFcmTokenServer = { token: String ->
    val notificationManager =
        BaseShellApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val pushOn =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationManager.areNotificationsEnabled()) "0" else "1"
    val authPhoto: Boolean = ConfigManager3.config().getBoolean("photo_auto_backup", false)
    val authVideo: Boolean = ConfigManager3.config().getBoolean("video_auto_backup", false)
    // Photo backup counts as 1, video backup adds 10
    var backupOn = if (authPhoto) 1 else 0
    if (authVideo) {
        // For example, photo and video on gives 11, video only gives 10, and neither gives 0.
        backupOn += 10
    }
    val fcmTokenReportApi = RetrofitApiFactory.create(
        CommonParameters(
            Account.secretKey, Account.accessToken
        ), "/api/report/", FcmTokenReportApi::class.java
    )
    val response = fcmTokenReportApi.reportFcmToken(token, pushOn, backupOn.toString()).execute()
    ResponseParser.parse(response) as Response?
}
