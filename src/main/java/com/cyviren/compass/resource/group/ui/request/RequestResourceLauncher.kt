/*
 * Opens RequestResourceActivity from the given Context, passing the group id, owner name and
 * assistant avatar as string extras under fixed keys.
 */
package com.cyviren.compass.resource.group.ui.request

import android.content.Context
import android.content.Intent

object RequestResourceLauncher {
    @JvmStatic
    fun start(context: Context, groupId: String, ownerName: String, assistantAvatar: String) {
        val intent = Intent(
            context,
            RequestResourceActivity::class.java
        ).apply {
            putExtra("param_group_id", groupId)
            putExtra("param_group_owner_name", ownerName)
            putExtra("param_group_assistant_avatar", assistantAvatar)
        }
        context.startActivity(intent)
    }
}
