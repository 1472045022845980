/*
 * A callback pair with no arguments that signals only whether a login succeeded or failed.
 */
package com.jaldevel.drive.account

interface OnLoginCallBack {
    fun onLoginSuccess()

    fun onLoginFailed()
}
