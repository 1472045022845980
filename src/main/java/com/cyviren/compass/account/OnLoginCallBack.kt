package com.cyviren.compass.account

/**
 * Login state callback
 */
interface OnLoginCallBack {
    /**
     * Called after a login
     */
    fun onLogin()

    /**
     * Called after a logout
     */
    fun onLogout()
}
