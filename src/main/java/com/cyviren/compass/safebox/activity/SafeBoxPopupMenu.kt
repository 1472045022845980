/*
 * Builds the safe box's popup menu with two items, settings with id 513 and exit with id 514,
 * styled with a divider colour, a background, margins and bold black item text. The caller's
 * listener receives the clicks and tells the items apart by these ids.
 */
package com.cyviren.compass.safebox.activity

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.cyviren.compass.ui.widget.MenuItem
import com.cyviren.compass.ui.widget.PopupMenu

@SuppressLint("UseCompatLoadingForDrawables")
internal fun createMoreMenu(context: Context, menuClick: PopupMenu.OnMenuItemClickListener): PopupMenu {
    val popupMenu = PopupMenu(context)
    popupMenu.setDividerColor(context.resources.getColor(R.color.bg_dn_popmenu_divider_color))
    popupMenu.setGravity(Gravity.CENTER_VERTICAL)
    popupMenu.setScrollBackground(R.drawable.bg_dn_file_classify_more)
    popupMenu.setScrollMargins(
        0,
        DeviceInfoUtils.dpToPx(context, 6f),
        DeviceInfoUtils.dpToPx(context, 10f),
        0
    )
    popupMenu.setItemBackground(0)
    popupMenu.setIconRevert(true)
    popupMenu.setItemTextAppearance(R.style.Moder_TextAppearance_Small_Bold)
    popupMenu.setItemTextColor(R.color.black)
    // Minimum width scales with screen density; at density 3.0 it is 3.0 / 2 * 300 = 450.
    popupMenu.setMinWidth((DeviceInfoUtils.getDensity() / 2 * 300f).toInt())
    popupMenu.addItem(
        MenuItem(
            513,
            context.resources.getString(R.string.setting),
            context.getDrawable(R.drawable.setting_popup)
        )
    )
    popupMenu.addItem(
        MenuItem(
            514,
            context.resources.getString(R.string.safe_box_exit),
            context.resources.getDrawable(R.drawable.lock_popup)
        )
    )
    popupMenu.setOnMenuItemClickListener(menuClick)
    return popupMenu
}
