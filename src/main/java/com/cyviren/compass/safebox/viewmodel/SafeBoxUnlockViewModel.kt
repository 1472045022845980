package com.cyviren.compass.safebox.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.safebox.domain.SafeBoxCreateLocalResponse
import com.cyviren.compass.safebox.domain.SafeBoxTokenLocalResponse
import com.cyviren.compass.safebox.usecase.SafeBoxDestroyUseCase
import com.cyviren.compass.safebox.usecase.SafeBoxVerifyPwdUseCase
import com.cyviren.compass.viewmodel.BaseViewModel

/**
 * The unlock page: a password (or "" after a fingerprint, which reuses the saved hash) asks the
 * server for a safe-box token; a forgotten password destroys the safe box so it can be built anew.
 */
class SafeBoxUnlockViewModel(application: Application) : BaseViewModel(application) {

    private val unlockResult = MutableLiveData<SafeBoxTokenLocalResponse>()
    private val unlockError = MutableLiveData<SafeBoxTokenLocalResponse?>()
    private val destroyResult = MutableLiveData<SafeBoxCreateLocalResponse>()
    private val createResult = MutableLiveData<SafeBoxCreateLocalResponse?>()

    fun unlockResult(): LiveData<SafeBoxTokenLocalResponse> = unlockResult

    fun unlockError(): LiveData<SafeBoxTokenLocalResponse?> = unlockError

    fun destroyResult(): LiveData<SafeBoxCreateLocalResponse> = destroyResult

    fun createResult(): LiveData<SafeBoxCreateLocalResponse?> = createResult

    /** Only errorNum 0 unlocks; any other answer, a failed request included, is an error. */
    fun unlock(context: Context, lifecycleOwner: LifecycleOwner, password: String) {
        val result = SafeBoxVerifyPwdUseCase(context, password).action.invoke()
        if (result == null) {
            unlockError.value = null
            return
        }
        result.observe(lifecycleOwner) {
            val response = (it as? Result.Success)?.data
            if (response?.errorNum == 0) {
                unlockResult.value = response
            } else {
                unlockError.value = response ?: it.data
            }
        }
    }

    fun rebuildSafeBox(context: Context, lifecycleOwner: LifecycleOwner) {
        val result = SafeBoxDestroyUseCase(context).action.invoke()
        if (result == null) {
            createResult.value = null
            return
        }
        result.observe(lifecycleOwner) {
            val response = (it as? Result.Success)?.data
            if (response?.errorNum == 0) {
                destroyResult.value = response
            } else {
                createResult.value = response ?: it.data
            }
        }
    }
}
