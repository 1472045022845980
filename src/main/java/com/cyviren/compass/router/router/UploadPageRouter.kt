/*
 * Opens the transfer list on a tab chosen by the deep link's "type" parameter: "upload" gives tab
 * 1, "remote" gives tab 2, and anything else, including a missing type, gives tab 0.
 */
package com.cyviren.compass.router.router

import android.content.Context
import com.jaldevel.drive.component.openTransferList
import com.cyviren.compass.deeplink.RouterInfo

/**
 * 上传相关页面路由处理器
 */
class UploadPageRouter : IRouter {

    override fun route(context: Context, routerInfo: RouterInfo) {
        val params = UrlParamsParser.parseParams(routerInfo.params)
        val type = params["type"]
        val tab = when(type) {
            "upload" -> 1
            "remote" -> 2
            else -> 0
        }

        openTransferList(
            context = context,
            selectTabIndex = tab
        )
    }
}
