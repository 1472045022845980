/*
 * Passport response adding the avatar_url field to the inherited code, logid and msg.
 */
package com.cyviren.compass.login.model

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * @Desc 修改头像返回体
 */
@Parcelize
class AvatarUpdateResponse : PassportResponse() {
    @SerializedName("avatar_url")
    var avatarUrl: String? = null
}
