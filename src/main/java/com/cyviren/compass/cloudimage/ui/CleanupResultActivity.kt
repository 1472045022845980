/*
 * Shows the summary screen after a storage cleanup, with the deleted file count and size taken
 * from the launching intent. It can also show a video backup card and a premium card, depending on
 * VIP and video auto-backup state. initView builds the cards and the text, then posts the
 * storage-clean insert ad to run two seconds later, and onDestroy cancels that post. Back
 * navigation may first show an exit native ad dialog, whose confirm callback does the real back.
 * Several lifecycle overrides wrap their super calls so any Throwable goes to GaeaExceptionCatcher
 * instead of propagating.
 */
package com.cyviren.compass.cloudimage.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.view.NativeAdDialog
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig
import com.cyviren.compass.base.utils.StatusBarUtils
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.cloudimage.helper.BackupForAnalyzeRepo
import com.cyviren.compass.cloudimage.ui.view.VideoBackupResultCardView
import com.cyviren.compass.cloudimage.ui.viewmodel.StorageAnalyzerViewModel
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.ui.VipWebActivity
import kotlin.math.roundToInt

class CleanupResultActivity : BaseActivity() {

    /**
     * Throws IllegalStateException unless the application is a BaseApplication, because
     * AppViewModelFactory is built from it. It is created on first use, which happens when the
     * video card is built.
     */
    private val viewModel by lazy {
        val curApplication = application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication)).get(
            StorageAnalyzerViewModel::class.java
        )
    }

    private val backupForAnalyzeRepo by lazy {
        BackupForAnalyzeRepo()
    }

    /**
     * Lazy, so the card, its repo and the view model are only created when the card is actually
     * added in initCard.
     */
    private val videoBackupCardView by lazy {
        VideoBackupResultCardView(this, this, backupForAnalyzeRepo, viewModel)
    }

    private val insertAdRunnable = Runnable {
        AdManager.instance.storageCleanSuccessInsertAd.showAdIfAvailable("storage_clean_insert")
    }

    override fun getLayoutId(): Int {
        return R.layout.cloud_image_activity_cleanup_result
    }

    private fun initCard() {
        // When isVipDisabled returns false, the card area collapses and none of the card logic
        // below runs.
        if (!VipInfoManager.isVipDisabled()) {
            showNoCardView()
            return
        }
        val isVideoAutoBackup = AlbumBackupConfig().isVideoAutoBackup()
        if (!isVideoAutoBackup) {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Adds 10dp side margins in pixels. For example, density 2.75 gives 27.5, which rounds
            // to 28px.
            params.setMargins(
                (10 * resources.displayMetrics.density).roundToInt(),
                0,
                (10 * resources.displayMetrics.density).roundToInt(),
                0
            )
            videoBackupCardView.showPremiumTag(true)
            videoBackupCardView.refreshUI(false)
            // Inserted at index 0 so it sits above any other children of the card container.
            findViewById<LinearLayout>(R.id.card_content_layout).addView(videoBackupCardView, 0, params)
            // After the user turns video backup on, the card removes itself and the layout falls
            // back to the no-card state.
            videoBackupCardView.onVideoBackupOpen = {
                findViewById<LinearLayout>(R.id.card_content_layout).removeView(videoBackupCardView)
                showNoCardView()
                StatisticsReporter.reportClick("clean_result_page_video_backup_click")
            }
            StatisticsReporter.reportShow("clean_result_page_video_backup_show")
        }

        if (VipInfoManager.isVip()) {
            ViewUtils.hide(findViewById(R.id.premium_container_card))
        } else {
            ViewUtils.show(findViewById(R.id.premium_container_card))
            StatisticsReporter.reportShow("clean_result_page_ad_card_show")
        }

        // With auto-backup on there is no video card, and for a VIP the premium card is hidden, so
        // the empty layout is used. Otherwise the info text and card container are shown.
        if (isVideoAutoBackup && VipInfoManager.isVip()) {
            showNoCardView()
            return
        } else {
            ViewUtils.show(findViewById(R.id.ll_cleanup_info))
            ViewUtils.show(findViewById(R.id.card_content_layout))
        }
    }

    private fun showNoCardView() {
        // 200dp top padding moves the cleanup info down to fill the space the hidden cards would
        // take.
        findViewById<LinearLayout>(R.id.ll_cleanup_info).setPadding(
            0,
            (200 * resources.displayMetrics.density).roundToInt(),
            0,
            0
        )
        ViewUtils.hide(findViewById(R.id.premium_container_card))
        ViewUtils.hide(findViewById(R.id.card_content_layout))
    }

    override fun initView() {
        StatusBarUtils.setStatusBar(this)
        initCard()
        // Missing extras fall back to 0 and an empty string, so the formatted text still builds.
        val deleteFileNum = intent.getIntExtra("delete_file_num", 0)
        val deleteFileSize = intent.getStringExtra("delete_file_size") ?: ""
        findViewById<TextView>(R.id.tv_cleanup_info).text =
            getString(R.string.cloud_image_cleanup_information, deleteFileNum, deleteFileSize)

        // Posted on this view so onDestroy can remove the same runnable from the same view before
        // it fires.
        findViewById<TextView>(R.id.tv_cleanup_info).postDelayed(insertAdRunnable, 2000)
    }

    override fun onDestroy() {
        // Uses the safe call in case the view lookup returns null. Removing the callback stops the
        // ad from showing after the activity is destroyed.
        findViewById<TextView>(R.id.tv_cleanup_info)?.removeCallbacks(insertAdRunnable)
        super.onDestroy()
    }

    override fun needSetStatusBar(): Boolean {
        return false
    }

    override fun onPostResume() {
        // Any Throwable from the super call is handed to GaeaExceptionCatcher and not rethrown.
        try {
            super.onPostResume()
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    override fun initEvent() {
        findViewById<ConstraintLayout>(R.id.premium_container_card).setOnClickListener {
            startActivity(VipWebActivity.createIntent(this, 11))
            StatisticsReporter.reportClick("clean_result_page_ad_card_click")
        }
        findViewById<ImageView>(R.id.left_button).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            StatusBarUtils.setStatusBar(this)
            StatusBarUtils.setStatusBarMode(this)
            super.onCreate(savedInstanceState)
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    override fun onBackPressed() {
        val ad = AdManager.instance.exitCleanResultDialogAd
        // The dialog is used only when the ad is available and show() returns true. Otherwise back
        // proceeds at once.
        if (ad.isAvailable() && ad.show()) {
            // The first callback calls showWithIvt(true). The second reports the confirm click and
            // then runs the activity's own back handling.
            NativeAdDialog(R.style.Dialog_Fullscreen_Custom).show(
                this,
                ad,
                DialogFragmentBuilder.Theme.BOTTOM,
                { ad.showWithIvt(true) },
                {
                    StatisticsReporter.reportClick("click_exit_cleanup_result_confirm")
                    super.onBackPressed()
                }
            )
            StatisticsReporter.reportShow("show_cleanup_result_exit")
        } else {
            super.onBackPressed()
        }
    }
}
