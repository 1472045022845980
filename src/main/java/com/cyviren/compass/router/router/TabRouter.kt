/*
 * Switches the main screen to a tab chosen from the page string and passes on the action query
 * parameter.
 */
package com.cyviren.compass.router.router

import android.content.Context
import com.jaldevel.drive.component.switchMainAction
import com.cyviren.compass.deeplink.RouterInfo
import com.cyviren.compass.util.DeviceUtil

class TabRouter: IRouter {
    override fun route(context: Context, routerInfo: RouterInfo) {
        val params = UrlParamsParser.parseParams(routerInfo.params)
        val action = params["action"]
        // Unknown pages fall back to TAB_HOME_CARD; tab/foo opens the home card tab.
        val tab = mapTabName(routerInfo.page)
        // When the resource group tab is disabled, its page gets an expand action instead of the
        // query's action. Elsewhere, action is null when absent.
        if (tab == "TAB_GROUP" && !DeviceUtil.isResourceGroupTabEnabled()) {
            switchMainAction(context, tab, "action/group/switch/to/expand")
            return
        }
        switchMainAction(context, tab, action)
    }

    private fun mapTabName(page: String): String {
        return when (page) {
            "tab/album" -> "TAB_TIMELINE"
            "tab/filelist" -> "TAB_FILE"
            "tab/earn" -> "TAB_EARN"
            "tab/share" -> "TAB_SHARE"
            "tab/downloader" -> "TAB_DOWNLOAD"
            "tab/video" -> "TAB_VIDEO"
            "tab/resourcegroup" -> "TAB_GROUP"
            else -> "TAB_HOME_CARD"
        }
    }
}
