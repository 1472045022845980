/*
 * Gives the transfer list tab activity the same three message codes: 200 finishes it, 5011 reloads
 * its data and dispatches 5012, and 5012 moves mViewPager back to mCurrentIndex.
 */
package com.cyviren.compass.ui.transfer

import android.os.Message
import com.cyviren.compass.base.utils.BaseHandler
import com.cyviren.compass.base.utils.MessageDispatcher

/**
 * 传输列表 Tab 页的消息处理器
 */
class TransferListTabHandler(activity: TransferListTabActivity) : BaseHandler<TransferListTabActivity>(activity) {

    override fun acceptsWhat(what: Int): Boolean {
        return what == 5012 ||
                what == 200 ||
                what == 5011
    }

    override fun handleMessage(reference: TransferListTabActivity, message: Message) {
        // Late messages are ignored once the activity is finishing or destroyed, so no reload or
        // page change runs on a closing screen.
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
