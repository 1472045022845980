/*
 * Declares the account operations a login implementation must provide: three ways to start a login
 * that report back through a ResultReceiver, logout, and two queries returning LiveData of Result,
 * one for user info and one for the unregister check.
 */
package com.cyviren.compass.login

import android.net.Uri
import android.os.ResultReceiver
import androidx.lifecycle.LiveData
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.account.io.model.UserInfoBean
import com.cyviren.compass.login.job.server.response.UnRegisterCheckResponse

interface IAccount {

    fun startLoginWithTokens(receiver: ResultReceiver?, accessToken: String?, refreshToken: String?, sessionToken: String?)

    fun startLoginReceiver(receiver: ResultReceiver)

    fun startLoginCallback(receiver: ResultReceiver?, localLoginBizProvider: String?, localLoginBizPage: String?, data: Uri?)

    fun logout()

    fun getUserInfo(): LiveData<Result<UserInfoBean>>

    fun checkUnregister(parameters: CommonParameters): LiveData<Result<UnRegisterCheckResponse>>
    /**
     * Takes secretKey and accessToken as separate arguments alongside CommonParameters, whereas
     * checkUnregister takes only the parameters object.
     */
    fun  checkUnregisterByAccount(
        secretKey: String,
        accessToken: String,
        parameters: CommonParameters):
            LiveData<Result<UnRegisterCheckResponse>>
}
