package com.cyviren.compass.shareresource.viewmodel

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.valnetec.drive.R
import com.cyviren.compass.account.Account

/**
 * Asks before an unfollow. [onResult] gets true when the user confirms, false when they cancel or
 * dismiss the dialog, or when there is no live activity to ask in.
 */
fun showUnfollowDialog(activity: Activity?, onResult: (Boolean) -> Unit) {
    if (activity == null || activity.isFinishing || activity.isDestroyed) {
        onResult(false)
        return
    }
    var answered = false
    val answer: (Boolean) -> Unit = { if (!answered) { answered = true; onResult(it) } }
    AlertDialog.Builder(activity)
        .setMessage(R.string.share_resource_unfollow_confirm)
        .setPositiveButton(R.string.confirm) { _, _ -> answer(true) }
        .setNegativeButton(R.string.cancel) { _, _ -> answer(false) }
        .setOnDismissListener { answer(false) }
        .show()
}

fun confirmUnfollow(activity: Activity?, onResult: (Boolean) -> Unit) = showUnfollowDialog(activity, onResult)

/**
 * Following state belongs to the account: [onResult] gets true when a user is logged in, false
 * when not (the caller then gives its button back).
 */
fun requireLogin(activity: Activity?, onResult: (Boolean) -> Unit) {
    onResult(activity != null && Account.isLogin())
}

fun Activity?.login(onResult: (Boolean) -> Unit) = requireLogin(this, onResult)
