/*
 * Hosts the radar screen: it shows a start fragment, opens a rules dialog from the title bar's
 * right button, and opens that dialog on its own while a stored config flag is true. Back presses
 * and activity results are routed to any fragment tagged "RadarResultFragment", which may consume
 * the back key. Several callbacks wrap the superclass call so that any Throwable goes to
 * GaeaExceptionCatcher instead of propagating.
 */
package com.jaldevel.drive.radar

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.base.utils.ActivityUtils
import com.jaldevel.drive.business.core.BanCodeFormatter
import com.jaldevel.drive.business.widget.dialog.DialogFragmentBuilder
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.radar.fragment.RadarResultFragment
import com.jaldevel.drive.radar.fragment.RadarStartFragment
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.titlebar.CommonTitleBar

class RadarActivity : BaseActivity() {
    private var dialogBuilder: DialogFragmentBuilder? = null

    /**
     * Read once per activity instance, on first access. The config default of true means the
     * dialog opens on its own until initView stores false.
     */
    private val autoShowNoticeDialog: Boolean by lazy {
        AppConfig.getInstance().getBoolean(AUTO_SHOW_RADAR_NOTICE_DIALOG, true)
    }

    override fun getLayoutId(): Int = R.layout.activity_radar

    override fun needSetStatusBar(): Boolean = false

    override fun initView() {
        ActivityUtils.applyWindowStyle(this)
        ActivityUtils.applyStatusBarStyle(this)
        // commitAllowingStateLoss lets the add go through even after state was saved, but then the
        // transaction may not be restored.
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_content, RadarStartFragment(), "RadarStartFragment")
            .commitAllowingStateLoss()
        // The left button goes through onBackPressed, so a result fragment can intercept it just
        // as it does the hardware back key.
        findViewById<CommonTitleBar>(R.id.title_bar_radar_channel).setLeftClickListener { onBackPressed() }
        findViewById<CommonTitleBar>(R.id.title_bar_radar_channel).setRightClickListener { showNoticeDialog() }
        // 判断是否需要自动展示活动规则弹窗
        if (autoShowNoticeDialog) {
            // The flag is cleared before the dialog is shown, so it will not open on its own again
            // while the stored value stays false, even if the user dismisses it at once.
            AppConfig.getInstance().putBoolean(AUTO_SHOW_RADAR_NOTICE_DIALOG, false)
            showNoticeDialog()
        }
        StatisticsLogger.reportEvent("radar_home_page_show")
    }

    private fun showNoticeDialog() {
        // Each call builds a new builder and replaces the field. Both the close icon and the
        // bottom button dismiss the dialog, allowing state loss.
        dialogBuilder = DialogFragmentBuilder(R.layout.dialog_radar_notice, DialogFragmentBuilder.Theme.CENTER) {
            contentView, dialogF ->

            val message = contentView.findViewById<TextView>(R.id.radar_official_program)
            contentView.findViewById<View>(R.id.top_icon).setOnClickListener { dialogF.dismissAllowingStateLoss() }
            val urlText = getString(R.string.radar_official_program, RADAR_NOTICE_URL)
            // The span covers the first occurrence of the URL in the formatted string. For
            // example, if a 30-character URL follows a 5-character prefix, linkStart is 5 and
            // linkEnd is 35.
            val linkStart = urlText.indexOf(RADAR_NOTICE_URL)
            val linkEnd = urlText.indexOf(RADAR_NOTICE_URL) + RADAR_NOTICE_URL.length
            val spannableString = SpannableString(urlText)
            spannableString.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // 仅展示下划线样式，不处理点击
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = true
                    }
                },
                linkStart,
                linkEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            message.text = spannableString
            contentView.findViewById<View>(R.id.tv_btn).setOnClickListener { dialogF.dismissAllowingStateLoss() }
        }
        dialogBuilder?.let {
            it.setCanceledOnTouchOutside(false)
            it.show(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            // super runs first, and then the result is forwarded to the tagged fragment if one is
            // present. With no such fragment, the forward does nothing.
            super.onActivityResult(requestCode, resultCode, data)
            (supportFragmentManager.findFragmentByTag("RadarResultFragment"))?.onActivityResult(
                requestCode, resultCode, data)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentByTag("RadarResultFragment")
        // A missing fragment, or one of another type, counts as not intercepted, so the default
        // back handling runs. A true from onBackKeyPressed consumes the press.
        val isIntercept = (fragment as? RadarResultFragment)?.onBackKeyPressed() ?: false
        if (!isIntercept) {
            super.onBackPressed()
        }
    }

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
        /**
         * Built from the HTTPS domain plus a fixed path. It is the text that the notice string
         * embeds and underlines.
         */
        private val RADAR_NOTICE_URL = BanCodeFormatter.getDomainWithHttps() + "/wap/make-money-online"
        private const val AUTO_SHOW_RADAR_NOTICE_DIALOG = "auto_show_radar_notice_dialog"
    }
}
