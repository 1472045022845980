/*
 * Carries the page number and profile identifiers needed to request one page for a user profile.
 */
package com.cyviren.compass.shareresource.viewmodel

data class UserProfileRequestParam(
    val requestPage: Int,
    val profileId: String,
    val profileType: String,
    val youtubeChannelId: String
)
