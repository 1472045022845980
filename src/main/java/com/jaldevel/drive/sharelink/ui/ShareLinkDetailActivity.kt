/*
 * Shows the detail screen for a single share link. A caller builds the Intent with createIntent,
 * and the id and link string are read from it lazily on first use. initView asks the
 * ContentAuthority view model to load the link by id and watches its detail LiveData: a null or
 * empty result shows a toast and closes the screen, and otherwise the first entry fills the views.
 * Cancelling also goes through the view model, and its callback opens a confirmation screen.
 * Errors thrown in the post-create and post-resume callbacks go to a crash handler.
 */
package com.jaldevel.drive.sharelink.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.sharelink.model.ShareLink
import com.jaldevel.drive.sharelink.ui.viewmodel.ContentAuthority
import com.jaldevel.drive.statistics.logEvent
import com.jaldevel.drive.ui.widget.roundedimageview.RoundedImageView
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.torsavio.united.widget.visible

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

@Tag("ShareLinkDetailActivity")
class ShareLinkDetailActivity : BaseActivity() {

    companion object {
        private const val PARAM_SHARE_LINK = "param_share_link"
        private const val PARAM_SHARE_LINK_ID = "param_share_link_id"

        /**
         * 跳转到详情页面.
         */
        fun createIntent(context: Context, shareLinkId: Long, shareLink: String) =
            Intent { PARAM_SHARE_LINK_ID - shareLinkId }.apply {
                putExtra(PARAM_SHARE_LINK, shareLink)
            }.setClass(context, ShareLinkDetailActivity::class.java)
    }

    /**
     * If the Intent carries no id, this is -1, and that value is still passed to loadShareLink.
     */
    private val shareLinkId by lazy {
        intent.getLongExtra(PARAM_SHARE_LINK_ID, -1L)
    }

    private val shareLink by lazy {
        // A missing string becomes empty; it is used only when opening the chain info screen.
        intent.getStringExtra(PARAM_SHARE_LINK) ?: ""
    }

    private val viewModel by lazy {
        val activity: FragmentActivity = this
        val application = activity.application
        // The factory needs a BaseApplication, so any other application type fails fast here on
        // first access.
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        ViewModelProvider(activity, ViewModelFactories.getInstance(application))
            .get(ContentAuthority::class.java)
    }

    override val layoutId = R.layout.activity_share_link_detail

    override fun initView() {
        // Loading starts before the observer is attached, and the result arrives through
        // detailLiveData; if that is null, nothing is observed.
        viewModel.loadShareLink(this, shareLinkId)
        findViewById<ImageView>(R.id.back_iv).setOnClickListener {
            finish()
        }
        viewModel.detailLiveData?.observe(this) {
            // Only the first link is shown, so any further entries in the list are ignored.
            if (it.isNullOrEmpty()) {
                ToastUtils.showToast(R.string.share_link_not_available)
                finish()
            } else {
                onGetDetail(it.first())
            }
        }
    }

    @Suppress("LongMethod")
    private fun onGetDetail(link: ShareLink) {
        findViewById<RoundedImageView>(R.id.iv_icon).setImageResource(link.displayIcon)
        findViewById<TextView>(R.id.tv_link_title).text = link.getDisplayName(this)
        findViewById<TextView>(R.id.tv_share_time).text = link.displayCTimeForDetail
        findViewById<TextView>(R.id.tv_share_link).text = link.getDetailViewExpireTime(this)
        // An expired link keeps a single cancel button and shows a tip; copy and normal cancel are
        // hidden.
        if (link.isExpired) {
            // 这是过期了的分享
            findViewById<TextView>(R.id.tv_tip).text = getString(R.string.share_one_link_limit)
            findViewById<TextView>(R.id.tv_tip).show()
            findViewById<Button>(R.id.btn_copy_link).hide()
            findViewById<Button>(R.id.btn_cancel_share).hide()
            findViewById<Button>(R.id.btn_cancel_share_expire).show()
        } else {
            // For a live link, only the tip is hidden; the buttons keep their layout visibility.
            findViewById<TextView>(R.id.tv_tip).hide()
        }
        findViewById<Button>(R.id.btn_copy_link).setOnClickListener {
            // isPublic is an integer flag, where 1 means public.
            viewModel.copyShareLink(this, this, link.shortLink, link.isPublic == 1)
            logEvent("click_copy_sharelink_in_detail")
        }
        // Both cancel buttons run the same cancelShare path, so expiry changes only which button
        // is shown.
        findViewById<Button>(R.id.btn_cancel_share_expire).setOnClickListener {
            cancelShare(link)
        }
        findViewById<Button>(R.id.btn_cancel_share).setOnClickListener {
            cancelShare(link)
        }
        findViewById<TextView>(R.id.tv_enter_detail).run {
            visible = !link.isExpired
        }
        findViewById<TextView>(R.id.tv_enter_detail).setOnClickListener {
            // Any failure to open the chain info screen is swallowed, and the user stays on this
            // page.
            runCatching {
                DriveContext.startActivityChainInfo2(this, shareLinkId, shareLink)
            }
        }
    }

    private fun cancelShare(link: ShareLink) {
        // This lambda is the callback given to cancelShareLink. It opens the success screen and
        // then closes this one.
        viewModel.cancelShareLink(this, this, link) {
            startActivity(Intent(this, ShareLinkCancelSuccessActivity::class.java))
            finish()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Exceptions from the superclass callback are logged by the catcher rather than crashing
        // the activity.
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
