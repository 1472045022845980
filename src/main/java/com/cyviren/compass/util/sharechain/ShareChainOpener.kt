/*
 * Turns a string holding a share link and optional password into a ChainVerifyActivity launch.
 * ShareChainGuide splits the string, ShareLinkParser parses the link, and the number of parsed
 * parts picks which startActivity overload is called.
 */
package com.cyviren.compass.util.sharechain

import android.app.Activity
import android.os.Bundle
import com.cyviren.compass.module.sharelink.ChainVerifyActivity
import com.cyviren.compass.sharelink.ShareLinkParser

/**
 * 分享链打开器：将「链接+密码」解析并打开对应的 ChainVerifyActivity。
 */
object ShareChainOpener {

    /**
     * 打开分享链（链接 + 可选密码）。使用 [ShareChainGuide.parseLinkAndPassword] 与 [ShareChainGuide.validatePassword] 解析与校验密码。
     *
     * @param activity 当前 Activity
     * @param wrapLink 包含链接与可选密码的字符串
     * @param bundle 可选，透传给 ChainVerifyActivity 的 Bundle（如 chain_share_from）
     * @return false 表示参数无效未打开；否则 true
     */
    @JvmStatic
    fun open(activity: Activity, wrapLink: String, bundle: Bundle?): Boolean {
        // Index 0 of parts is the link and index 1 the password. An empty input or an empty link
        // returns false before any parsing.
        if (wrapLink.isEmpty()) return false
        val parts = ShareChainGuide.parseLinkAndPassword(wrapLink)
        val link = parts[0]
        if (link.isNullOrEmpty()) {
            return false
        }
        val params = ShareLinkParser.parse(parts[0]) ?: return false
        val passwd = ShareChainGuide.validatePassword(parts[1])
        // This is null when no bundle is given. A bundle without chain_share_from falls back to
        // chain_from_resource.
        val source = bundle?.getString("chain_share_from", "chain_from_resource")
        // With one part, that part is passed. With two, the first is skipped. With three, the last
        // two go to the longer overload. Any other size starts nothing but still returns true.
        when (params.size) {
            1 -> ChainVerifyActivity.startActivity(activity, params[0], source, passwd, bundle)
            2 -> ChainVerifyActivity.startActivity(activity, params[1], source, passwd, bundle)
            3 -> ChainVerifyActivity.startActivity(activity, params[1], params[2], source, passwd, bundle)
        }
        return true
    }
}
