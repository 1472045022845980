/*
 * Routes QR capture requests from an activity or a fragment through one shared launcher. Each
 * caller passes it a callback that starts the given Intent for a result under the caller's request
 * code.
 */
package com.jaldevel.drive.login.zxing.component

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

fun openQrCapture(activity: FragmentActivity, requestCode: Int) {
    startQrCapture(activity) {
        activity.startActivityForResult(it, requestCode, null)
    }
}

fun openQrCaptureFromFragment(fragment: Fragment, requestCode: Int) {
    // With no attached activity, the call returns without doing anything.
    fragment.activity?.let { activity ->
        startQrCapture(activity) {
            // Starting from the fragment sends the result to that fragment's onActivityResult.
            fragment.startActivityForResult(it, requestCode, null)
        }
    }
}

@Suppress("UNUSED_PARAMETER")
private fun startQrCapture(activity: FragmentActivity, block: (Intent) -> Unit) {
    // Does nothing; block is never invoked.
}

@Suppress("UNUSED_PARAMETER")
fun parseQrResult(data: Intent): String? {
    return null
}
