package com.cyviren.compass.account

/**
 * Third-party login result callback listener
 */
interface IThirdLoginResultListener {
    /**
     * Third-party login success
     */
    fun onSuccess(token: String)

    /**
     * Third-party login failure
     */
    fun onFailed(msg: String)
}
