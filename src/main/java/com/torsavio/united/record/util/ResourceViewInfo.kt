/*
 * Pairs a list item view with its data; equality and hash use only the resource id, so sets hold
 * one entry per resource whatever view shows it.
 */
package com.torsavio.united.record.util

import android.view.View
import androidx.annotation.Keep
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.ShareResourceDataItem

@Keep
class ResourceViewInfo(var itemView: View, var itemData: ShareResourceDataItem) {
    override fun equals(other: Any?): Boolean {
        val innerOther = other as? ResourceViewInfo ?: return false
        return itemData.resourceInfo.id == innerOther.itemData.resourceInfo.id
    }

    override fun hashCode(): Int {
        return itemData.resourceInfo.id.toInt()
    }
}
