package com.torsavio.united.international.webplayer.account.repo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torsavio.united.international.webplayer.account.login.state.LoginState

/**
 * Stand-in for the YouTube account store: YouTube sign-in is an outside service this build
 * cannot reach, so no account is ever linked and the state stays [LoginState.Unbound].
 */
class AccountRepo private constructor() {

    val loginStateLiveData: LiveData<LoginState> = MutableLiveData<LoginState>(LoginState.Unbound)

    val loginState: LoginState
        get() = loginStateLiveData.value ?: LoginState.Unbound

    fun isLoggedIn(): Boolean = loginState.isLoggedIn()

    fun isYoutubeLinked(): Boolean = loginState.isLinked()

    /** Drops the stored authorization; the state is unbound afterwards. */
    fun makeAuthInvalid() {
        (loginStateLiveData as MutableLiveData).postValue(LoginState.Unbound)
    }

    companion object {
        @get:JvmName("instanceValue")
        val instance: AccountRepo by lazy { AccountRepo() }

        fun getInstance(): AccountRepo = instance

        fun loginStateLiveData(): LiveData<LoginState> = instance.loginStateLiveData

        fun getLoginStateLiveData(): LiveData<LoginState> = instance.loginStateLiveData

        fun isLoggedIn(): Boolean = instance.isLoggedIn()

        fun isLogin(): Boolean = instance.isLoggedIn()
    }
}
