/*
 * Builds a RequestResourceFragment whose arguments bundle holds the three keys that the fragment
 * reads lazily as its group id, owner name and avatar.
 */
package com.cyviren.compass.resource.group.ui.request

import com.torsavio.kotlin.extension.Bundle

fun getRequestResourceFragment(
    groupId: String,
    ownerName: String,
    assistantAvatar: String,
): RequestResourceFragment {
    return RequestResourceFragment().apply {
        arguments = Bundle {
            "param_group_id" - groupId
            "param_group_owner_name" - ownerName
            "param_group_assistant_avatar" - assistantAvatar
        }
    }
}
