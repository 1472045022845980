/*
 * Shows a fixed layout with two actions: the share_link button opens ShareLinkListActivity and
 * closes this screen, and the close image just closes it. The post-create and post-resume
 * lifecycle calls are guarded, so failures in the base class are handled here instead of crashing
 * the activity.
 */
package com.jaldevel.drive.sharelink.ui

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.torsavio.kotlin.extension.Tag

@Tag("ShareLinkCancelSuccessActivity")
class ShareLinkCancelSuccessActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_share_link_cancel_success

    override fun initView() {
        findViewById<Button>(R.id.share_link).setOnClickListener {
            startActivity(ShareLinkListActivity.getIntent(this))
            // Finishing after the start means back from the list does not return to this screen.
            finish()
        }
        findViewById<ImageView>(R.id.close).setOnClickListener {
            finish()
        }
    }

    // 异常交给GaeaExceptionCatcher处理，不再向外抛出
    override fun onPostCreate(bundle: Bundle?) {
        try {
            super.onPostCreate(bundle)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    // 异常交给GaeaExceptionCatcher处理，不再向外抛出
    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
