/*
 * Confirmation screen shown after a share link has been cancelled. It offers a way on to the share
 * link list or simply closes.
 */
package com.cyviren.compass.sharelink.ui

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.crash.GaeaExceptionCatcher

@Tag("ShareLinkCancelSuccessActivity")
class ShareLinkCancelSuccessActivity : BaseActivity() {
    override fun initView() {
        findViewById<Button>(R.id.btn_manage).setOnClickListener {
            // The list opens and this screen finishes, so pressing back from the list does not
            // return to the confirmation.
            val intent = ShareLinkListActivity.createIntent(this)
            startActivity(intent)
            finish()
        }
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
    }

    override fun getLayoutId() = R.layout.sharelink_activity_cancel_sucess

    /**
     * Any Throwable from the base post-create step is handed to GaeaExceptionCatcher.handler
     * instead of propagating. onPostResume does the same.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
