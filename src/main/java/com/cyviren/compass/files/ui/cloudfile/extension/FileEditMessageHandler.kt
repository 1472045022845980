/*
 * Reacts to messages for a file list fragment by finishing its activity, re-sorting, refreshing or
 * going back. acceptsMessage admits exactly the six ids that handleMessage acts on.
 */
package com.cyviren.compass.files.ui.cloudfile.extension

import android.os.Message
import com.cyviren.compass.base.utils.BaseHandler
import com.cyviren.compass.files.ui.cloudfile.NewBaseFileFragment
import cloudfile.sort.CloudFileSortHelper

class FileEditMessageHandler(fragment: NewBaseFileFragment) :
    BaseHandler<NewBaseFileFragment>(fragment) {
    override fun handleMessage(fragment: NewBaseFileFragment, msg: Message) {
        // Drops every message once the fragment is being destroyed or is no longer added, so no
        // branch reaches a fragment that is going away.
        if (fragment.isDestroying || !fragment.isAdded) {
            return
        }
        when (msg.what) {
            200,
            201 -> {
                fragment.activity?.finish()
            }
            5008,
            5011 -> {
                fragment.refreshListBySort(CloudFileSortHelper().getSortType())
            }
            1090 -> {
                fragment.refresh(false)
            }
            1091 -> {
                fragment.back()
            }
        }
    }

    override fun acceptsMessage(messageId: Int): Boolean {
        return (messageId == 1091) ||
                (messageId == 1090) ||
                (messageId == 200) ||
                (messageId == 201) ||
                (messageId == 5008) ||
                messageId == 5011
    }

}
