/*
 * Turns a share-detail deep link into an Intent for ChainInfoActivity, using the shareid, uk,
 * server_full_path, randsk and deep_link_value query values.
 */
package com.cyviren.compass.wap.launch.parse

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.cyviren.compass.module.sharelink.ChainInfoActivity
import java.net.URLEncoder

class ShareDetailParser : WapParsableBase() {
    override fun parse(activity: Activity, uri: Uri): Intent? {
        val shareId = uri.getQueryParameter("shareid")
        val uk = uri.getQueryParameter("uk")
        val path = uri.getQueryParameter("server_full_path")
        val secKey = uri.getQueryParameter("randsk")
        val extra = uri.getQueryParameter("deep_link_value")
        // Null is returned unless both shareid and uk are non-blank. A blank randsk is passed on
        // as null, and any other value is URL-encoded first.
        return if (!shareId.isNullOrBlank() && !uk.isNullOrBlank()) {
            ChainInfoActivity.getIntent(
                activity, shareId, uk,
                if (!secKey.isNullOrBlank()) URLEncoder.encode(secKey) else null,
                true, "chain_from_outside", path, extra
            )
        } else null
    }

}
