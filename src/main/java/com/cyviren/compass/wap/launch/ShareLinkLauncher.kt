/*
 * Classifies incoming URIs and turns them into intents for share-link verification, resource-group
 * post lists or an in-app web view. A long link found by ShareChainGuide takes precedence.
 * Otherwise the code tries, in this order: a short key on a whitelisted share path, a team share
 * path with a gid, or a whitelisted wap page.
 */
package com.cyviren.compass.wap.launch

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.business.widget.webview.CommonWebViewActivity
import com.cyviren.compass.module.sharelink.ChainVerifyActivity
import com.cyviren.compass.resource.group.post.list.ResourceGroupPostListActivity
import com.cyviren.compass.sharelink.ShareLinkParser
import com.cyviren.compass.util.sharechain.ShareChainGuide

/**
 * 将分享链接、资源组链接及 wap 链接解析为跳转用的 [Intent]。
 */
internal object ShareLinkLauncher {
    // "1"：分享链接，"3"：资源组分享，"2"：其他
    @JvmStatic
    fun getShareType(uri: Uri): String {
        // A URI counts as a share link if the parser accepts it or a share key is found on a
        // whitelisted host.
        val isShortLink = ShareLinkParser.parseShareLink(uri.toString()) != null
        return when {
            isShortLink || getShareKey(uri) != null -> "1"
            uri.path == TEAM_SHARE_PATH -> "3"
            else -> "2"
        }
    }

    @JvmStatic
    fun buildLaunchIntent(activity: Activity, uri: Uri?, from: String): Intent? {
        uri ?: return null
        // Index 0 holds the long-link text and index 1 the raw password that is later passed to
        // validatePassword.
        val parsed = ShareChainGuide.parseLinkAndPassword(uri.toString())
        // 1 长链
        val longShareToken = parsed[0]
        if (longShareToken.isNullOrEmpty()) {
            val shortKey = getShareKey(uri)
            if (!shortKey.isNullOrEmpty()) {
                return ChainVerifyActivity.getShortShareLinkIntent(
                    activity,
                    shortKey,
                    from,
                    null,
                    null
                )
            }
            // 2 资源组 / wap
            if (uri.path == TEAM_SHARE_PATH) {
                // A team share URI without a gid yields no intent.
                val gid = uri.getQueryParameter(TEAM_SHARE_GID_KEY) ?: return null
                return ResourceGroupPostListActivity.getStartIntent(activity, gid)
            }
            // Only wap pages on whitelisted hosts open in the web view.
            if (uri.path?.contains("wap/") == true && isDomainWhitelisted(uri)) {
                return CommonWebViewActivity.getStartIntent(activity, uri.toString())
            }
            return null
        }
        val tokens = ShareLinkParser.parseShareLink(longShareToken) ?: return null
        val pwd = ShareChainGuide.validatePassword(parsed[1])
        val shortShareToken: String?
        val shortShareLoginToken: String?
        when (tokens.size) {
            1 -> {
                shortShareToken = tokens.get(0)
                shortShareLoginToken = null
            }

            2 -> {
                shortShareToken = tokens.get(1)
                shortShareLoginToken = null
            }

            3 -> {
                shortShareToken = tokens.get(1)
                shortShareLoginToken = tokens.get(2)
            }

            else -> {
                shortShareToken = ""
                shortShareLoginToken = null
            }
        }
        if (shortShareToken.isNullOrEmpty()) return null
        return when {
            // A login token selects the long-link verification intent; otherwise the short-link
            // intent carries the password.
            shortShareLoginToken != null -> ChainVerifyActivity.getLongShareLinkIntent(
                activity,
                shortShareToken,
                shortShareLoginToken,
                from,
                pwd,
                null
            )

            else -> ChainVerifyActivity.getShortShareLinkIntent(
                activity,
                shortShareToken,
                from,
                pwd,
                null
            )
        }
    }

    @JvmStatic
    fun isDomainWhitelisted(uri: Uri?): Boolean {
        val host = uri?.host ?: return false
        return AppConfig.getDomains().any { backendUrl ->
            val domain = backendUrl.trimStart('.')
            // Leading dots are dropped, so the domain .example.com matches example.com and
            // sub.example.com but not badexample.com.
            host.equals(domain, ignoreCase = true) || host.endsWith(".$domain", ignoreCase = true)
        }
    }

    @JvmStatic
    fun getShareKey(uri: Uri): String? {
        if (isDomainWhitelisted(uri) && SHARE_PATH_REGEX.matches(uri.path.orEmpty())) {
            val matchResult = ShareLinkParser.parseShareLink(uri.toString())
            // The first parsed token is preferred, with the surl query parameter as the fallback.
            return matchResult?.get(0) ?: uri.getQueryParameter("surl")
        }
        return null
    }

    private const val TEAM_SHARE_PATH = "/wap/share-resource-team"
    private const val TEAM_SHARE_GID_KEY = "gid"
    /**
     * Matches whole paths starting with /wap/share or /sharing/link, or having any prefix before
     * /sharing/link, followed by anything.
     */
    private val SHARE_PATH_REGEX =
        Regex("(/wap/share|/sharing/link|/.*/sharing/link).*")
}
