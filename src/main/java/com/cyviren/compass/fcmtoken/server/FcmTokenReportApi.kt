/*
 * Retrofit interface for a GET to "fcmtoken" under the base path, with the token and two flags as
 * query parameters.
 */
package com.cyviren.compass.fcmtoken.server

import com.jaldevel.drive.network.base.Response
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

internal interface FcmTokenReportApi {

    /**
     * pushOn is "0" or "1". backupOn is a decimal number that combines the backup settings.
     */
    @GET("fcmtoken")
    fun reportFcmToken(
        @Query("fcm_token") token: String,
        @Query("push_on") pushOn: String, @Query("backup_on") backupOn: String
    ): Call<Response>
}
