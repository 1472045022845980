/*
 * Runs the two-step password entry used when a safe box is created: the first entry is kept, the
 * second is compared with it, and each outcome is posted to its own LiveData. Once the UI has the
 * matched password, createPwd submits it through CreateSafeBoxPwdUseCase and posts success or the
 * failing response.
 */
package com.cyviren.compass.safebox.viewmodel

import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.safebox.domain.SafeBoxCreateLocalResponse
import com.cyviren.compass.safebox.usecase.CreateSafeBoxPwdUseCase
import com.cyviren.compass.viewmodel.BaseViewModel

class SafeBoxCreatePwdViewModel(application: Application) : BaseViewModel(application) {

    private val firstPwdEvent = MutableLiveData<Boolean>()
    val firstPwdLive: LiveData<Boolean> = firstPwdEvent

    private val mismatchEvent = MutableLiveData<Boolean>()
    val mismatchLive: LiveData<Boolean> = mismatchEvent

    private val matchedPwdEvent = MutableLiveData<String>()
    val matchedPwdLive: LiveData<String> = matchedPwdEvent

    private val createSuccessEvent = MutableLiveData<Boolean>()
    val createSuccessLive: LiveData<Boolean> = createSuccessEvent

    private val createResultEvent = MutableLiveData<SafeBoxCreateLocalResponse>()
    val createResultLive: LiveData<SafeBoxCreateLocalResponse> = createResultEvent

    /**
     * An empty value means no first entry is held yet.
     */
    private var firstPwd = ""

    fun clearFirstPwd() {
        firstPwd = ""
    }

    fun confirmPwd(newPwd: String) {
        // Example: "1234" is stored and fires firstPwdLive, then "1234" again fires matchedPwdLive
        // and keeps firstPwd, while "1235" clears it and fires mismatchLive. An empty first entry
        // leaves firstPwd empty, so the next call counts as the first entry again.
        when {
            firstPwd.isEmpty() -> {
                firstPwd = newPwd
                firstPwdEvent.value = true
            }

            TextUtils.equals(firstPwd, newPwd) -> {
                matchedPwdEvent.value = firstPwd
            }

            else -> {
                firstPwd = ""
                mismatchEvent.value = true
            }
        }
    }

    fun createPwd(context: Context, owner: LifecycleOwner, pwd: String) {
        // Observation ends with the owner's lifecycle, and if invoke returns null nothing is
        // observed. A failed Result or a non-zero errorNum posts result.data, possibly null, to
        // createResultLive.
        CreateSafeBoxPwdUseCase(context, pwd).action.invoke()?.observe(owner) { result ->
            val createLocalResponse = (result as? Result.Success)?.data
            if (createLocalResponse?.errorNum == 0) {
                createSuccessEvent.value = true
            } else {
                createResultEvent.value = result.data
            }
        }
    }
}
