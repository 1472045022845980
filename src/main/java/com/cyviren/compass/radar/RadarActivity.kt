/*
 * Hosts the radar screen: it sets a transparent status bar, places RadarStartFragment in
 * contentLayout, and wires the title bar so that left goes back and right opens the introduction
 * dialog. That dialog also opens by itself on the first launch, controlled by a stored config
 * flag. Activity results and back presses go to the fragment tagged RadarResultFragment, so that
 * fragment can handle them first. Exceptions from several lifecycle callbacks are handed to
 * GaeaExceptionCatcher rather than thrown.
 */
package com.cyviren.compass.radar

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.radar.fragment.RadarResultFragment
import com.cyviren.compass.radar.fragment.RadarStartFragment
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.titlebar.CommonTitleBar
import com.cyviren.compass.base.utils.StatusBarUtils

class RadarActivity : BaseActivity() {

    companion object {

        /**
         * The companion object computes this once. If getFeHost throws, the error goes to the
         * crash catcher and the URL falls back to an empty string.
         */
        private val RADAR_NOTICE_URL: String = try {
            AppConfig.getFeHost() + "/wap/make-money-online"
        } catch (ex: Throwable) {
            GaeaExceptionCatcher.handler(ex)
            ""
        }

        private const val AUTO_SHOW_RADAR_NOTICE_DIALOG = "auto_show_radar_notice_dialog"
    }

    private var dialogBuilder: DialogFragmentBuilder? = null

    /**
     * Read lazily on first use; the default of true means the dialog appears automatically when
     * the flag has never been stored.
     */
    private val autoShowNoticeDialog: Boolean by lazy {
        ConfigManager3.getInstance()
            .getBoolean(AUTO_SHOW_RADAR_NOTICE_DIALOG, true)
    }

    /**
     * Builds the dialog from the introduction layout and stores it in dialogBuilder. The lambda
     * wires up the views inside the dialog's root view.
     */
    private fun showNoticeDialog() {
        dialogBuilder = DialogFragmentBuilder(
            R.layout.radar_introduction_dialog_layout,
            DialogFragmentBuilder.Theme.CENTER
        ) { rootView, dialogF ->
            val radarOfficialProgramTv = rootView.findViewById<TextView>(R.id.radar_official_program)
            val ivClose = rootView.findViewById<View>(R.id.ivClose)
            ivClose.setOnClickListener {
                dialogF.dismissAllowingStateLoss()
            }
            val text = getString(R.string.radar_official_program, RADAR_NOTICE_URL)

            // The span covers the first occurrence of the URL in the formatted text. For example,
            // a URL found at index 10 with length 30 gives a span from 10 to 40.
            val spanStart = text.indexOf(RADAR_NOTICE_URL)
            val spanEnd = text.indexOf(RADAR_NOTICE_URL) + RADAR_NOTICE_URL.length
            val spannableString = SpannableString(text)
            spannableString.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = true
                }

                override fun onClick(widget: View) {
                }
            }, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            radarOfficialProgramTv.text = spannableString

            rootView.findViewById<View>(R.id.radar_intro_start).setOnClickListener {
                dialogF.dismissAllowingStateLoss()
            }
        }
        // Taps outside the dialog do not dismiss it, so it closes through the close button or the
        // start button.
        dialogBuilder?.apply {
            canceledOnTouchOutside = false
            show2(this@RadarActivity)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_radar_layout
    }

    override fun needSetStatusBar(): Boolean {
        return false
    }

    /**
     * Adds the start fragment under its tag. The report at the end of this method fires every time
     * initView runs.
     */
    override fun initView() {
        StatusBarUtils.setTransparentStatusBar(this)
        StatusBarUtils.setStatusBarDarkIcons(this)
        supportFragmentManager.beginTransaction()
            .add(
                R.id.contentLayout,
                RadarStartFragment(),
                "RadarStartFragment"
            ).commitAllowingStateLoss()
        findViewById<CommonTitleBar>(R.id.title_bar).setLeftClickListener {
            onBackPressed()
        }
        findViewById<CommonTitleBar>(R.id.title_bar).setRightClickListener {
            showNoticeDialog()
        }
        // The flag is written false before the dialog is shown, so it appears automatically only
        // once. After that it opens only through the right title-bar button.
        if (autoShowNoticeDialog) {
            ConfigManager3.getInstance()
                .putBoolean(AUTO_SHOW_RADAR_NOTICE_DIALOG, false)
            showNoticeDialog()
        }
        StatisticsReporter.reportEvent("radar_home_page_show")
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Crashes are handed to the crash catcher instead of being thrown
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Only the fragment tagged RadarResultFragment receives the forwarded result; the
            // start fragment added in initView is looked up under a different tag.
            val fragment = supportFragmentManager.findFragmentByTag("RadarResultFragment")
            fragment?.onActivityResult(requestCode, resultCode, data)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * The title-bar left button also comes here. If the result fragment returns true, it has
     * consumed the press and the activity stays open.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentByTag("RadarResultFragment")
        if (fragment is RadarResultFragment) {
            if (fragment.onBackKeyPressed()) {
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * An exception thrown by the superclass is passed to the crash catcher instead of ending the
     * activity.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Same handling as onPostCreate: failures in the superclass call are caught and reported.
     */
    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
