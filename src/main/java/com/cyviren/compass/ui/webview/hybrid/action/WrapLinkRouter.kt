/*
 * Opens the chain verification screen for a wrapped share link, returning false when the link is
 * empty or neither a share page link nor a share key can be found.
 */
package com.cyviren.compass.ui.webview.hybrid.action

import android.app.Activity
import android.net.Uri
import com.cyviren.compass.base.AppUrlConfig
import com.cyviren.compass.module.sharelink.ChainVerifyActivity
import com.cyviren.compass.sharelink.ShareLinkParser
import com.cyviren.compass.util.sharechain.ShareChainGuide
import com.cyviren.compass.wap.launch.ShareLinkLauncher

object WrapLinkRouter {
    @JvmStatic
    fun openWrapLink(
        wrapLink: String,
        activity: Activity,
        from: String = "chain_from_task",
        extraParams: String = AppUrlConfig.buildExtraParams(wrapLink)
    ): Boolean {
        if (wrapLink.isEmpty()) {
            return false
        }
        // The first element is the share page link; when it is null or empty, a share key read
        // from the link's own URI is used instead.
        val ret = ShareChainGuide.parseLinkAndPassword(wrapLink)
        val sharePageLink = ret[0]
        if (sharePageLink.isNullOrEmpty()) {
            val uri = Uri.parse(wrapLink)
            val shareKey = ShareLinkLauncher.getShareKey(uri)
            if (!shareKey.isNullOrEmpty()) {
                ChainVerifyActivity.startActivity(activity, shareKey, from, null, null)
                return true
            }
            return false
        }
        val info = ShareLinkParser.parse(sharePageLink) ?: return false
        // One element is passed as is; two or three use the second, and three also passes the
        // third ahead of from; any other size launches nothing yet returns true.
        when (info.size) {
            1 -> ChainVerifyActivity.startActivity(activity, info[0], from, null, null)
            2 -> ChainVerifyActivity.startActivity(activity, info[1], from, null, null)
            3 -> ChainVerifyActivity.startActivity(activity, info[1], info[2], from, null, null)
        }
        return true
    }
}
