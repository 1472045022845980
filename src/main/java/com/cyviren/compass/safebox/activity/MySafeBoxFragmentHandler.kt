/*
 * Treats message code 1090 as a refresh request and refreshes the fragment on handled messages.
 */
package com.cyviren.compass.safebox.activity

import android.os.Message
import com.cyviren.compass.base.utils.BaseHandler

/**
 * 我的安全保险箱内容页面 Handler
 */
internal class MySafeBoxFragmentHandler(fragment: MySafeBoxFragment) : BaseHandler<MySafeBoxFragment>(fragment) {

    override fun isRefreshMessage(what: Int) = what == 1090

    override fun handleMessage(reference: MySafeBoxFragment, message: Message) {
        // The refresh is skipped once the fragment is no longer added.
        if (reference.isAdded) {
            reference.refresh()
        }
    }
}
