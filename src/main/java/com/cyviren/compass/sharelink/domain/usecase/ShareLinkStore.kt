/*
 * Records the latest share link and the current wall-clock time in milliseconds under two fixed
 * ConfigManager keys.
 */
package com.cyviren.compass.sharelink.domain.usecase

import com.jaldevel.drive.kernel.architecture.config.ConfigManager

object ShareLinkStore {

@JvmStatic
fun saveShareLink(shareLink: String) {
    ConfigManager.getInstance().putString("last_share_link", shareLink)
    ConfigManager.getInstance().putLong("last_share_link_time", System.currentTimeMillis())
}
}
