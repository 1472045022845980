package com.torsavio.united.core.os.security.fingerprint

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import com.torsavio.united.core.os.biometric.prompt.BiometricPromptUtils

/** 0: fingerprint usable, 1: none enrolled, 2: not supported (see [BiometricPromptUtils]). */
fun getFingerprintState(context: Context): Int = BiometricPromptUtils.getBiometricStatus(context)

/** Asks for a fingerprint; the LiveData gets true on a match, false on cancel or error. */
fun verifyFingerprint(activity: FragmentActivity, title: String, negativeText: String): LiveData<Boolean> =
    BiometricPromptUtils.authenticate(activity, title, negativeText)
