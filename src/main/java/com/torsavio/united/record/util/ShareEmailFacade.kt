/*
 * Exposes the two share-email builder extensions as object methods: one uses the item's stored
 * share link, the other the URL passed in.
 */
package com.torsavio.united.record.util

import com.cyviren.compass.ui.share.ShareNewEmailInfo
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.ShareResourceDataItem

object ShareEmailFacade {
    fun buildShareEmail(item: ShareResourceDataItem): ShareNewEmailInfo {
        return item.buildEmailContent()
    }

    fun buildShareEmailWithUrl(item: ShareResourceDataItem, shareUrl: String): ShareNewEmailInfo {
        return item.buildEmailContentWithUrl(shareUrl)
    }
}
