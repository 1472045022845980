package com.torsavio.united.core.os.biometric.prompt

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Fingerprint (weak biometric) checks through androidx.biometric.
 * Status: [STATUS_AVAILABLE] the device can verify now, [STATUS_NOT_ENROLLED] it has the hardware
 * but no fingerprint is enrolled, [STATUS_UNSUPPORTED] it can't verify at all.
 */
object BiometricPromptUtils {
    const val STATUS_AVAILABLE = 0
    const val STATUS_NOT_ENROLLED = 1
    const val STATUS_UNSUPPORTED = 2

    @JvmStatic
    fun getBiometricStatus(context: Context): Int =
        when (BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
            BiometricManager.BIOMETRIC_SUCCESS -> STATUS_AVAILABLE
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> STATUS_NOT_ENROLLED
            else -> STATUS_UNSUPPORTED
        }

    /**
     * Shows the system prompt with [title] and the [negativeText] button. The result is posted once:
     * true when a fingerprint matched, false when the user cancelled or the prompt gave up.
     * A single mismatch is not a result: the prompt stays open for another try.
     */
    @JvmStatic
    fun authenticate(activity: FragmentActivity, title: String, negativeText: String): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        val prompt = BiometricPrompt(
            activity,
            ContextCompat.getMainExecutor(activity),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(authResult: BiometricPrompt.AuthenticationResult) {
                    result.postValue(true)
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    result.postValue(false)
                }
            }
        )
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setNegativeButtonText(negativeText)
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
            .build()
        try {
            prompt.authenticate(info)
        } catch (e: RuntimeException) {
            result.postValue(false)
        }
        return result
    }
}
