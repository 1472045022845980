/*
 * Builds share-email content for a resource. The subject formats the signed-in user id, empty
 * without a valid session, with the resource name. The body is the formatted name text, a blank
 * line, then a link. The first function takes the link from the item's share info, the second
 * takes a URL from the caller, and both pass an empty third value.
 */
package com.torsavio.united.record.util

import com.torsavio.united.record.R
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.ui.share.ShareNewEmailInfo
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.ShareResourceDataItem

fun ShareResourceDataItem.buildEmailContent(): ShareNewEmailInfo {
    val myUserName = if (Account.hasValidSession()) {
        Account.getUserId()
    } else ""
    val name = resourceInfo.name
    val shareLink = shareInfo.link
    val context = BaseApplication.getInstance()
    val titleFormat = context.getString(
        R.string.email_title_share_file, myUserName, name
    )
    val bodyFormat = context.getString(
        R.string.email_body_share_file, name
    ) + "\n\n" + shareLink
    return ShareNewEmailInfo(titleFormat, bodyFormat, "")
}

fun ShareResourceDataItem.buildEmailContentWithUrl(newShareUrl: String): ShareNewEmailInfo {
    val userName = if (Account.hasValidSession()) {
        Account.getUserId()
    } else ""
    val fileName = resourceInfo.name
    val context = BaseApplication.getInstance()
    val subject = context.getString(
        R.string.email_title_share_file, userName, fileName
    )
    val body = context.getString(
        R.string.email_body_share_file, fileName
    ) + "\n\n" +
            newShareUrl
    return ShareNewEmailInfo(subject, body, "")
}
