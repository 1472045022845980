package com.torsavio.united.international.webplayer.account.login

import android.app.Activity
import com.torsavio.united.international.webplayer.account.login.state.LoginState
import com.torsavio.united.international.webplayer.account.repo.AccountRepo

/**
 * Stand-in for linking a YouTube account: YouTube sign-in is an outside service this build cannot
 * reach, so linking always reports failure and the state stays what [AccountRepo] holds (unbound).
 */
class LoginWork {

    fun getLoginState(): LoginState = AccountRepo.instance.loginState

    /** Restores a linked session at start; with no reachable sign-in there is none. */
    fun login() {}

    /** Hands the current link state to [callback]. */
    fun observeAccountState(callback: (LoginState) -> Unit) = callback(getLoginState())

    /** Links an account from [activity]; [callback] gets whether it worked (never here). */
    fun linkAccount(activity: Activity, callback: (Boolean) -> Unit) = callback(false)

    /** Reads the linked account's user info for [callback]; with no reachable sign-in there is none (null). */
    fun fetchUserInfo(callback: (Any?) -> Unit) = callback(null)

    /** Unlinks the account; [callback] gets whether an account was unlinked. */
    fun unlinkAccount(callback: (Boolean) -> Unit) {
        val wasLinked = getLoginState().isLinked()
        AccountRepo.instance.makeAuthInvalid()
        callback(wasLinked)
    }
}
