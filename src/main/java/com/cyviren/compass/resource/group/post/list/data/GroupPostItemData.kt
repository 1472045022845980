/*
 * Carries a post's message, link and optional external resource; isSelected and count are declared
 * in the body, so equals, hashCode and copy ignore them.
 */
package com.cyviren.compass.resource.group.post.list.data

import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourcePostExternal

data class GroupPostItemData(
    val postID: String,
    val message: String?,
    val link: String?,
    val postExternal: ResourcePostExternal? = null,
) : PostBase(postID) {
    var isSelected: Boolean = false
    var count: Int? = null
}
