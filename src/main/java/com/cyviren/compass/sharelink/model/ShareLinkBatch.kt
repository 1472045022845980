/*
 * Sends one request to cancel a group of share links by their ids, through the IShareLink service
 * found on the base activity callback.
 */
package com.cyviren.compass.sharelink.model

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.sharelink.domain.IShareLink

@Tag("ShareLinks")
class ShareLinkBatch(private val links: List<ShareLink>) {

    fun cancelLinks(context: Context): LiveData<Result<Boolean>>? {
        val ids = links.map { it.id }.toLongArray()
        // An empty batch returns null without any service call. Null is also returned when there
        // is no callback or no IShareLink service.
        if (ids.isEmpty()) return null
        return ComponentManager.getInstance().getBaseActivityCallback()?.run {
            (getService(IShareLink::class.java.name) as IShareLink?)
                ?.cancelShares(ids, Account.instance.buildCommonParameters(context))
        }
    }
}
