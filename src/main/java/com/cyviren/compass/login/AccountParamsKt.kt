@file:JvmName("AccountParamsKt")

package com.cyviren.compass.login

import android.content.Context
import com.jaldevel.drive.network.base.CommonParameters
import com.cyviren.compass.account.Account

/**
 * 根据账户信息构造网络请求所需的通用参数 CommonParameters
 *
 * @param context 当前未参与参数构造
 * @return 由账户的 secret key 和 access token 构造的 CommonParameters 对象
 */
fun buildCommonParameters(account: Account, context: Context): CommonParameters {
    // The values are read when this is called, so rebuild after the account's tokens change.
    return CommonParameters(
        secretKey = account.secretKey,
        accessToken = account.accessToken
    )
}

/** Receiver form of [buildCommonParameters], for callers that write `Account.buildCommonParameters(context)`. */
@JvmName("buildCommonParametersOf")
fun Account.buildCommonParameters(context: Context): CommonParameters = buildCommonParameters(this, context)

/** Holder for Kotlin callers that write `AccountParams.buildCommonParameters(account, context)`. */
object AccountParams {
    fun buildCommonParameters(account: Account, context: Context): CommonParameters =
        com.cyviren.compass.login.buildCommonParameters(account, context)
}
