/*
 * Callbacks for a change between two timeline display view types, one while the switch is in
 * progress and one once it is done.
 */
package com.jaldevel.drive.cloudimage.widget

import com.jaldevel.drive.cloudimage.model.TimelineDisplayViewType

interface OnSwitchingListener {
    fun onViewTypeSwitching(oldType: TimelineDisplayViewType, newType: TimelineDisplayViewType)
    fun onViewTypeSwitched(oldType: TimelineDisplayViewType, newType: TimelineDisplayViewType)
}
