/*
 * Declares the account operations of the login module. checkLoginState and both login calls report
 * through a ResultReceiver and return nothing. getUserInfo and both unregister checks return
 * LiveData that holds a Result.
 */
package com.jaldevel.drive.login

import android.net.Uri
import android.os.ResultReceiver
import androidx.lifecycle.LiveData
import com.jaldevel.drive.account.io.model.UserInfoBean
import com.jaldevel.drive.login.job.server.response.UnRegisterCheckResponse
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.service.Result

/**
 * 账号模块对外提供服务接口
 */
interface IAccount {
    fun checkLoginState(resultReceiver: ResultReceiver)

    fun loginWithCredential(
        resultReceiver: ResultReceiver,
        partnerPlatform: String,
        credentialId: String,
        displayName: String
    )

    fun loginWithUri(resultReceiver: ResultReceiver, partnerPlatform: String, credentialId: String, url: Uri)

    fun getUserInfo(): LiveData<Result<UserInfoBean>>

    fun queryUnRegisterCheck(commonParameters: CommonParameters): LiveData<Result<UnRegisterCheckResponse>>

    /**
     * Unlike queryUnRegisterCheck, this sends a credential and display name along with the common
     * parameters.
     */
    fun checkUnRegister(
        credentialId: String,
        displayName: String,
        commonParameters: CommonParameters
    ): LiveData<Result<UnRegisterCheckResponse>>

    fun logout()
}
