/*
 * Contract for a component that sends a push token and exposes the outcome as LiveData.
 */
package com.cyviren.compass.fcmtoken

import androidx.lifecycle.LiveData
import com.jaldevel.drive.network.base.Response
import com.torsavio.kotlin.service.Result

interface IFcmToken {

    fun reportToken(token: String): LiveData<Result<Response>>
}
