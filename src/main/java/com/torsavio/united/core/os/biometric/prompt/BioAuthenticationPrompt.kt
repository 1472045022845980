package com.torsavio.united.core.os.biometric.prompt

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData

/** The unlock page's name for [BiometricPromptUtils]. */
object BioAuthenticationPrompt {
    @JvmStatic
    fun getStatusCanUseFinger(context: Context): Int = BiometricPromptUtils.getBiometricStatus(context)

    @JvmStatic
    fun authenticate(activity: FragmentActivity, title: String, negativeText: String): LiveData<Boolean> =
        BiometricPromptUtils.authenticate(activity, title, negativeText)
}
