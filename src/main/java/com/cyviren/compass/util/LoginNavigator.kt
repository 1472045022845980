package com.cyviren.compass.util

import android.app.Activity
import android.content.Intent
import com.cyviren.compass.ui.Navigate

/**
 * Opens the login flow after a logout: the start screen (Navigate) comes up in a new task and,
 * as no session is left, sends the user on to the login page.
 */
object LoginNavigator {

    /**
     * [showDialog] and [reason] are the logout's dialog flag and cause as the caller got them;
     * Navigate reads only that it comes from a logout.
     */
    @JvmStatic
    fun navigate(activity: Activity, showDialog: Boolean, reason: Int) {
        val intent = Intent(activity, Navigate::class.java)
            .putExtra(Navigate.PARAM_IS_FROM_LOGOUT, true)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
    }
}
