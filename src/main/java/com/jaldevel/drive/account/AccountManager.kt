package com.jaldevel.drive.account

import com.cyviren.compass.account.Account

/**
 * The signed-in account as the modules see it, read from the app's [Account]: the secret key
 * (bduss, also the account id of the local tables), the access token (uid), the uk and the email.
 */
object AccountManager {

    @JvmStatic
    val instance: AccountManager
        get() = this

    /** The id that the account's local tables and uris are keyed by. */
    fun getAccountId(): String = Account.getSecretKey()

    fun getUk(): Long = Account.getAccountInfo()?.uk ?: 0L

    @JvmStatic
    fun currentUid(): String = Account.getAccessToken()

    object AccountSession {

        @JvmStatic
        fun getBduss(): String = Account.getSecretKey()

        @JvmStatic
        fun getUid(): String = Account.getAccessToken()

        @JvmStatic
        fun isLogin(): Boolean = Account.hasValidSession()

        @JvmStatic
        val email: String?
            get() = Account.getEmail()
    }
}
