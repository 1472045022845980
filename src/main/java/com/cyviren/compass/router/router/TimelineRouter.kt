/*
 * Opens the timeline tab with the raw params as its action when the session is valid. Otherwise it
 * starts Navigate instead.
 */
package com.cyviren.compass.router.router

import android.content.Context
import android.content.Intent
import com.jaldevel.drive.component.switchMainAction
import com.cyviren.compass.account.Account
import com.cyviren.compass.deeplink.RouterInfo
import com.cyviren.compass.ui.Navigate

class TimelineRouter : IRouter {

    override fun route(context: Context, routerInfo: RouterInfo) {
        if (Account.instance.hasValidSession()) {
            switchMainAction(context, "TAB_TIMELINE", routerInfo.params)
        } else {
            val intent = Intent(context, Navigate::class.java)
            // NEW_TASK lets a non-Activity context start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
