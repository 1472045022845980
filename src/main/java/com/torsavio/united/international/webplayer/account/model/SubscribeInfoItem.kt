package com.torsavio.united.international.webplayer.account.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One channel of the signed-in account's subscriptions: its id, the owner's profile url and the
 * follower count as the site shows it,
 * its avatar and its title.
 */
@Parcelize
data class SubscribeInfoItem(
    val channelId: String? = null,
    val ownerProfileUrl: String? = null,
    val followerNumStr: String? = null,
    private val avatar: String? = null,
    private val name: String? = null
) : Parcelable {
    fun getAvatarUrl(): String = avatar.orEmpty()

    fun getTitle(): String = name.orEmpty()
}
