/*
 * Routes dispatched message codes to the backup list activity: acceptsWhat admits only 200, 5011
 * and 5012, and handleMessage then finishes the screen, reloads its data, or restores the pager
 * page.
 */
package com.cyviren.compass.ui.transfer

import android.os.Message
import com.cyviren.compass.base.utils.BaseHandler
import com.cyviren.compass.base.utils.MessageDispatcher

/**
 * 备份列表页的消息处理器
 */
class BackUpListHandler(activity: BackUpListActivity) : BaseHandler<BackUpListActivity>(activity) {
    override fun acceptsWhat(what: Int): Boolean {
        return what == 5012 ||
                what == 200 ||
                what == 5011
    }

    override fun handleMessage(reference: BackUpListActivity, message: Message) {
        // Messages can arrive after the activity has started finishing, so they are dropped here
        // rather than touching its views.
        if (reference.isFinishing || reference.isDestroyed) {
            return
        }
        when (message.what) {
            200 -> reference.finish()
            5011 -> {
                reference.reLoadData()
                MessageDispatcher.ActionTracker.sendMessage(5012)
            }
            5012 -> reference.mViewPager.currentItem = reference.mCurrentIndex
        }
    }
}
