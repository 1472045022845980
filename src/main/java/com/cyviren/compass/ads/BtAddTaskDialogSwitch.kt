/*
 * Enables the bt task save dialog ad when DeviceUtil reports "bt_task_add_ad_config" enabled.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.util.DeviceUtil

internal object BtAddTaskDialogSwitch : () -> Boolean {
    override fun invoke(): Boolean {
        return DeviceUtil.isAdConfigEnabled("bt_task_add_ad_config")
    }
}
