/*
 * Declares the safe box operations: fetching a token with a password, changing the password,
 * creating the box with a password or with defaults, and sending a typed request. The first four
 * return LiveData wrapping a Result, so callers observe the outcome instead of receiving it
 * directly.
 */
package com.jaldevel.drive.safebox

import android.os.Bundle
import android.os.ResultReceiver
import androidx.lifecycle.LiveData
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.safebox.domain.SafeBoxCreateLocalResponse
import com.jaldevel.drive.safebox.domain.SafeBoxModifyPwdLocalResponse
import com.jaldevel.drive.safebox.domain.SafeBoxTokenLocalResponse
import com.torsavio.kotlin.service.Result

interface ISafeBox {
    fun getSafeBoxToken(
        password: String,
        commonParameters: CommonParameters
    ): LiveData<Result<SafeBoxTokenLocalResponse>>

    fun modifyPassword(
        password: String,
        commonParameters: CommonParameters
    ): LiveData<Result<SafeBoxModifyPwdLocalResponse>>

    fun createSafeBox(
        password: String, commonParameters: CommonParameters
    ): LiveData<Result<SafeBoxCreateLocalResponse>>

    fun createSafeBoxByDefault(
        commonParameters: CommonParameters
    ): LiveData<Result<SafeBoxCreateLocalResponse>>

    /**
     * This method returns nothing, so any reply can come back only through the supplied
     * resultReceiver.
     */
    fun sendRequest(
        commonParameters: CommonParameters,
        requestType: Int,
        pid: Int,
        params: Bundle,
        resultReceiver: ResultReceiver
    )

}
