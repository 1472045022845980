/*
 * Reports a login outcome, where success carries a token string and failure carries a message.
 */
package com.jaldevel.drive.account

/**
 * 第三方登录结果回调
 */
interface IThirdLoginResultListener {
    fun onSuccess(token: String)
    fun onFailed(msg: String)
}
