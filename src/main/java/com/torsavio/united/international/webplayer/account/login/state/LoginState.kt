package com.torsavio.united.international.webplayer.account.login.state

/** Whether a YouTube account is linked (bound) to the app. */
sealed class LoginState {
    object Bound : LoginState()
    object Unbound : LoginState()

    @get:JvmName("loggedIn")
    val isLoggedIn: Boolean
        get() = this is Bound

    fun isLoggedIn(): Boolean = this is Bound

    fun isLogin(): Boolean = this is Bound

    fun isLinked(): Boolean = this is Bound
}
