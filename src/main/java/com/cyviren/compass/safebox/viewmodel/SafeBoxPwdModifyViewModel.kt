package com.cyviren.compass.safebox.viewmodel

import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.safebox.domain.SafeBoxModifyPwdLocalResponse
import com.cyviren.compass.safebox.usecase.SafeBoxModifyPwdUseCase
import com.cyviren.compass.viewmodel.BaseViewModel

/**
 * The password change page: the new password is entered twice; a matching second entry is
 * confirmed and sent to the server.
 */
class SafeBoxPwdModifyViewModel(application: Application) : BaseViewModel(application) {

    private val inputNewPwd = MutableLiveData<Boolean>()
    private val pwdDifferent = MutableLiveData<Boolean>()
    private val pwdConfirm = MutableLiveData<String>()
    private val modifySuccess = MutableLiveData<Boolean>()
    private val modifyFail = MutableLiveData<SafeBoxModifyPwdLocalResponse?>()

    /** Empty until the first entry is taken. */
    private var firstPwd = ""

    fun getInputNewPwdLiveData(): LiveData<Boolean> = inputNewPwd

    fun getPwdDifferentLiveData(): LiveData<Boolean> = pwdDifferent

    fun getPwdConfirmLiveData(): LiveData<String> = pwdConfirm

    fun getModifySuccessLiveData(): LiveData<Boolean> = modifySuccess

    fun getModifyFailLiveData(): LiveData<SafeBoxModifyPwdLocalResponse?> = modifyFail

    /**
     * The first entry is kept and asks for the second; a matching second entry is confirmed, a
     * different one is dropped together with the first.
     */
    fun onPwdInputComplete(pwd: String) {
        when {
            firstPwd.isEmpty() -> {
                firstPwd = pwd
                inputNewPwd.value = true
            }
            TextUtils.equals(firstPwd, pwd) -> pwdConfirm.value = pwd
            else -> {
                firstPwd = ""
                pwdDifferent.value = true
            }
        }
    }

    fun resetInput() {
        firstPwd = ""
    }

    /** Only errorNum 0 is a success; any other answer, a failed request included, is a failure. */
    fun modifyPwd(context: Context, owner: LifecycleOwner, pwd: String) {
        val result = SafeBoxModifyPwdUseCase(context, pwd).action.invoke()
        if (result == null) {
            modifyFail.value = null
            return
        }
        result.observe(owner) {
            val response = (it as? Result.Success)?.data
            if (response?.errorNum == 0) {
                modifySuccess.value = true
            } else {
                modifyFail.value = response ?: it.data
            }
        }
    }
}
