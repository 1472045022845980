/*
 * Dispatches Message codes to an AbstractFileFragment via BaseHandler: canHandle accepts six
 * codes, and handleMessage turns them into a refresh, a back step, a reload in the stored sort
 * order, or finishing the host activity.
 */
package com.cyviren.compass.files.ui.cloudfile

import android.os.Message
import com.cyviren.compass.base.utils.BaseHandler
import cloudfile.sort.CloudFileSortHelper

class FileFragmentHandler(target: AbstractFileFragment) : BaseHandler<AbstractFileFragment>(target) {
    override fun canHandle(type: Int): Boolean {
        return when (type) {
            1091, 1090, 200, 201 -> true
            5008, 5011 -> true
            else -> false
        }
    }

    override fun handleMessage(t: AbstractFileFragment, msg: Message) {
        // Messages for a fragment that is being destroyed or is detached are dropped.
        if (t.isDestroying() || !t.isAdded()) {
            return
        }

        when (msg.what) {
            1090 -> t.refresh(false)
            1091 -> t.back()
            5008, 5011 -> {
                t.refreshListBySort(CloudFileSortHelper().getSortType())
            }
            200, 201 -> t.activity?.finish()
        }
    }
}
