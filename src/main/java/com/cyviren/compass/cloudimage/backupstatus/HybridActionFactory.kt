/*
 * Builds the action object that handles a named hybrid web page call, bound to the hosting
 * activity. The name selects one of seven action classes. An unknown name or a missing activity
 * gives null, which leaves the caller nothing to dispatch.
 */
package com.cyviren.compass.cloudimage.backupstatus

import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.ads.action.AdAction
import com.cyviren.compass.business.widget.webview.BaseHybridAction
import com.cyviren.compass.business.widget.webview.hybrid.IHybridActionFactory
import com.cyviren.compass.home.domain.action.DevAction
import com.cyviren.compass.login.action.CacheAction
import com.cyviren.compass.login.action.UserAction
import com.cyviren.compass.ui.webview.hybrid.action.JsActionHandler
import com.cyviren.compass.ui.webview.hybrid.action.TaskAction
import com.cyviren.compass.vip.jsbridge.BuyProductBridge

internal class HybridActionFactory : IHybridActionFactory {
    override fun createAction(name: String, activity: FragmentActivity?): BaseHybridAction? {
        // A null activity returns null before the name is checked, so even a known name yields no
        // action.
        activity ?: return null
        // Each call constructs a new action, and names are matched exactly.
        return when (name) {
            "task" -> TaskAction(activity)
            "user" -> UserAction(activity)
            "cache" -> CacheAction(activity)
            "equipment" -> DevAction(activity)
            "ad" -> AdAction(activity)
            "page" -> JsActionHandler(activity)
            "pay" -> BuyProductBridge(activity)
            else -> null
        }
    }
}
