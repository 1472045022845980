/*
 * Declares the safe box operations: getting a token from a password, creating the box, querying
 * the creation result, changing the password, and sending a generic request whose result arrives
 * through a ResultReceiver. The first four return LiveData wrapping a Result of a local response
 * type, so callers observe the outcome rather than receive it directly. Every operation takes
 * CommonParameters for the request.
 */
package com.cyviren.compass.safebox

import android.os.Bundle
import android.os.ResultReceiver
import androidx.lifecycle.LiveData
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.safebox.domain.SafeBoxCreateLocalResponse
import com.cyviren.compass.safebox.domain.SafeBoxModifyPwdLocalResponse
import com.cyviren.compass.safebox.domain.SafeBoxTokenLocalResponse

interface ISafeBox {
    /**
     * 获取token
     */
    fun requestToken(password: String, commonParameters: CommonParameters): LiveData<Result<SafeBoxTokenLocalResponse>>

    /**
     * 请求创建结果
     */
    fun queryCreateResult(commonParameters: CommonParameters): LiveData<Result<SafeBoxCreateLocalResponse>>

    /**
     * 创建密码
     */
    fun createSafeBox(password: String, commonParameters: CommonParameters): LiveData<Result<SafeBoxCreateLocalResponse>>

    /**
     * 修改密码
     */
    fun modifyPassword(password: String, commonParameters: CommonParameters): LiveData<Result<SafeBoxModifyPwdLocalResponse>>

    /**
     * 通过Receiver监听请求
     */
    fun sendRequestWithReceiver(
        commonParameters: CommonParameters,
        requestType: Int,
        resultCode: Int,
        data: Bundle,
        receiver: ResultReceiver
    )
}
