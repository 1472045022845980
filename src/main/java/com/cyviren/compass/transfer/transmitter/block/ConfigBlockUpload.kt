package com.cyviren.compass.transfer.transmitter.block

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3

/**
 * Whether uploads are sent as several blocks side by side (with the block rate calculator). On
 * unless the stored switch "block_upload_enable" turns it off.
 */
object ConfigBlockUpload {

    @JvmField
    val instance: ConfigBlockUpload = this

    @JvmStatic
    fun isEnabled(): Boolean = ConfigManager3.getInstance().getBoolean("block_upload_enable", true)

    fun isBlockEnabled(): Boolean = isEnabled()
}
