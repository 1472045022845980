/*
 * Shows one share link's details from a link id passed in the intent. initView starts loading in
 * ShareLinkDetailViewModel and observes its result, and onGetDetail fills the views and wires the
 * buttons. Expired links show a tip and only the expired-cancel button, while live links can be
 * copied or opened further. Cancelling goes through the view model and, on success, replaces this
 * screen with ShareLinkCancelSuccessActivity.
 */
package com.cyviren.compass.sharelink.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import androidx.core.view.isVisible
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.visible
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.sharelink.model.ShareLink
import com.cyviren.compass.sharelink.ui.viewmodel.ShareLinkDetailViewModel
import com.cyviren.compass.statistics.reportEvent
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView
import com.cyviren.compass.viewmodel.AppViewModelFactory
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

@Tag("ShareLinkDetailActivity")
class ShareLinkDetailActivity : BaseActivity() {
    /**
     * Falls back to -1 when the intent carries no id. That value is passed on unchecked to the
     * view model and to DriveContext.
     */
    private val shareLinkId: Long by lazy {
        intent.getLongExtra(PARAM_SHARE_LINK_ID, -1L)
    }
    private val shareLink: String by lazy {
        intent.getStringExtra(PARAM_SHARE_LINK) ?: ""
    }
    private val viewModel: ShareLinkDetailViewModel by lazy {
        val application = application
        // Throws IllegalStateException on first access if the application is not a
        // BaseApplication.
        check(application is BaseApplication) { "curApplication($application) is not BaseApplication" }
        ViewModelProvider(this, AppViewModelFactory.getInstance(application))
            .get(ShareLinkDetailViewModel::class.java)
    }

    /**
     * The success screen opens, and this activity finishes, from the block passed to the view
     * model rather than right after the call.
     */
    private fun cancelShare(sharelink: ShareLink) {
        viewModel.cancelShare(this, this, sharelink) {
            val detailIntent = Intent(this, ShareLinkCancelSuccessActivity::class.java)
            startActivity(detailIntent)
            finish()
        }
    }

    private fun onGetDetail(sharelink: ShareLink) {
        findViewById<RoundedImageView>(R.id.img_icon).setImageResource(sharelink.displayIcon)
        findViewById<TextView>(R.id.tv_share_name).text = sharelink.getDisplayName(this)
        findViewById<TextView>(R.id.tv_ctime).text = sharelink.displayCTimeForDetail
        findViewById<TextView>(R.id.tv_period).text = sharelink.getDetailViewExpireTime(this)
        // An expired link hides both the copy button and the normal cancel button, leaving only
        // btn_cancel_share_expire. Both cancel buttons run the same handler.
        if (sharelink.isExpired()) {
            findViewById<TextView>(R.id.tv_tip).text = getString(R.string.sharelink_file_share_out_of_effect_time)
            findViewById<TextView>(R.id.tv_tip).visible()
            findViewById<Button>(R.id.btn_copy_link).gone()
            findViewById<Button>(R.id.btn_cancel_share).gone()
            findViewById<Button>(R.id.btn_cancel_share_expire).visible()
        } else {
            findViewById<TextView>(R.id.tv_tip).gone()
        }
        findViewById<Button>(R.id.btn_copy_link).setOnClickListener {
            // isPublic is treated as a flag where 1 means public.
            viewModel.copyShortLink(this, this, sharelink.shortLink, sharelink.isPublic == 1)
            reportEvent("click_copy_sharelink_in_detail")
        }
        findViewById<Button>(R.id.btn_cancel_share_expire).setOnClickListener {
            cancelShare(sharelink)
        }
        findViewById<Button>(R.id.btn_cancel_share).setOnClickListener {
            cancelShare(sharelink)
        }
        // Further details are offered only for links that have not expired. The runCatching below
        // swallows any failure to start that chain.
        findViewById<TextView>(R.id.tv_enter_detail).isVisible = sharelink.isExpired().not()
        findViewById<TextView>(R.id.tv_enter_detail).setOnClickListener {
            // 进入详情页
            runCatching {
                DriveContext.startActivityChainInfo2(this, shareLinkId, shareLink)
            }
        }
    }

    override fun initView() {
        // If shareLinkDetail is null, no observer is registered, so neither a detail nor an error
        // ever appears.
        viewModel.beginLoading(this, shareLinkId)
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
        viewModel.shareLinkDetail?.observe(this) {
            // A null or empty list counts as failure and leads to a toast, then finish. Otherwise
            // only the first entry is shown.
            if (it.isNullOrEmpty()) {
                ToastUtils.showToast(R.string.get_detail_fail)
                finish()
            } else {
                onGetDetail(it.first())
            }
        }
    }

    override fun getLayoutId() = R.layout.sharelink_activity_share_link_detail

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

    companion object {
        private const val PARAM_SHARE_LINK_ID = "param_share_link_id"
        private const val PARAM_SHARE_LINK = "param_share_link"

        /**
         * Builds the intent that shareLinkId and shareLink read back. The link text is stored
         * under PARAM_SHARE_LINK.
         */
        fun createIntent(
            context: Context,
            shareLinkId: Long,
            shareLink: String,
        ): Intent =
            Intent {
                PARAM_SHARE_LINK_ID - shareLinkId
            }.apply {
                putExtra(PARAM_SHARE_LINK, shareLink)
            }.setClass(context, ShareLinkDetailActivity::class.java)
    }
}
