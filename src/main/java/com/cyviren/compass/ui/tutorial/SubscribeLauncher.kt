/*
 * Starts SubscribeActivity from any context, passing the caller's flag under the
 * need_show_new_user_course boolean extra key.
 */
package com.cyviren.compass.ui.tutorial

import android.content.Context
import android.content.Intent

object SubscribeLauncher {
    @JvmStatic
    fun start(context: Context, showNewUserCourse: Boolean) {
        val intent = Intent(context, SubscribeActivity::class.java)
        intent.putExtra("need_show_new_user_course", showNewUserCourse)
        context.startActivity(intent)
    }
}
