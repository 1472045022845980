/*
 * Shows the outcome of a file cleanup, reporting the deleted file count and size passed in the
 * intent, and then offers follow-up cards and ads. initView fills the title, builds the cards and
 * schedules an interstitial 2 s later, which onDestroy cancels. Which cards appear depends on the
 * feature switch, on whether album backup is on and on VIP status. showNoCardView is the shared
 * fallback that hides the cards and pushes the info block down. Leaving the screen, by system back
 * or by the back icon, may first pass through an exit dialog with a native ad.
 */
package com.jaldevel.drive.cloudimage.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.ads.AdManager
import com.jaldevel.drive.ads.view.NativeAdDialog
import com.jaldevel.drive.backup.albumbackup.AlbumBackupConfig
import com.jaldevel.drive.base.utils.ActivityUtils
import com.jaldevel.drive.business.widget.dialog.DialogFragmentBuilder
import com.jaldevel.drive.cloudimage.helper.BackupAnalyzeHelper
import com.jaldevel.drive.cloudimage.ui.view.VideoBackupResultCardView
import com.jaldevel.drive.cloudimage.ui.viewmodel.StorageAnalyzeViewModel
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.vip.VipManager
import com.jaldevel.drive.vip.ui.VipWebActivity
import com.torsavio.united.international.ads.placement.interstitial.showAd
import com.torsavio.united.widget.ViewVisibilityUtils
import kotlin.math.roundToInt

/**
 * 清理结果页
 */
class CleanupResultActivity : BaseActivity() {

    /**
     * Throws IllegalStateException on first access if the application is not a BaseApplication,
     * because the factory needs it.
     */
    private val viewModel by lazy {
        val curApplication = application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(
            this,
            ViewModelFactories.provideFactory(curApplication)
        )[StorageAnalyzeViewModel::class.java]
    }
    private val backupForAnalyzeRepo by lazy {
        BackupAnalyzeHelper()
    }
    /**
     * Built only when initCard takes the backup-disabled branch, and it shares this screen's view
     * model.
     */
    private val videoBackupCardView by lazy {
        VideoBackupResultCardView(this, this, backupForAnalyzeRepo, viewModel)
    }
    private val insertAdRunnable = Runnable {
        AdManager.instance.insertAd.showAd("storage_clean_insert")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so this setup comes before the base class's own creation
        // work.
        ActivityUtils.setupStatusBar(this)
        ActivityUtils.setupWindow(this)
        super.onCreate(savedInstanceState)
    }

    override fun needSetStatusBar(): Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_cleanup_result

    override fun initView() {
        ActivityUtils.setupStatusBar(this)

        initCard()

        // Missing extras fall back to 0 files and an empty size string, and both go into the title
        // format.
        val fileNum = intent.getIntExtra("delete_file_num", 0)
        val fileSize = intent.getStringExtra("delete_file_size") ?: ""

        findViewById<TextView>(R.id.tv_title).text = getString(R.string.cleanup_file_result_tips, fileNum, fileSize)

        // 延迟 2s 展示插屏广告
        findViewById<TextView>(R.id.tv_title).postDelayed(
            insertAdRunnable,
            2000
        )
    }

    override fun onDestroy() {
        // Removes the pending ad runnable, so no interstitial is shown after the screen is gone if
        // it closes within 2 s.
        findViewById<TextView>(R.id.tv_title)?.removeCallbacks(insertAdRunnable)
        super.onDestroy()
    }

    /**
     * 初始化卡片
     */
    private fun initCard() {
        // With the feature off, neither the backup card nor the premium card is shown.
        if (!VipManager.isFeatureEnabled()) {
            showNoCardView()
            return
        }
        // 备份
        val backupEnabled = AlbumBackupConfig().isBackupEnabled
        if (!backupEnabled) {
            // 使用 LinearLayout.LayoutParams
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // These are 10 dp side margins converted to pixels; at density 2.75 this is 27.5,
            // rounded to 28.
            params.setMargins(
                (10 * resources.displayMetrics.density).roundToInt(),
                0,
                (10 * resources.displayMetrics.density).roundToInt(),
                0
            )
            videoBackupCardView.showPremiumTag(true)
            videoBackupCardView.refreshUI(false)
            findViewById<LinearLayout>(R.id.card_content_layout).addView(videoBackupCardView, 0, params)
            // Once backup is turned on from the card, the card is removed and all cards are
            // hidden, including the premium card.
            videoBackupCardView.setOnVideoBackupOpen {
                findViewById<LinearLayout>(R.id.card_content_layout).removeView(videoBackupCardView)
                showNoCardView()
                StatisticsLogger.logClick("clean_result_page_video_backup_click")
            }
            StatisticsLogger.logEvent("clean_result_page_video_backup_show")
        }
        if (VipManager.isVip()) {
            ViewVisibilityUtils.hide(findViewById<ConstraintLayout>(R.id.premium_container_card))
        } else {
            ViewVisibilityUtils.show(findViewById<ConstraintLayout>(R.id.premium_container_card))
            StatisticsLogger.logEvent("clean_result_page_ad_card_show")
        }
        // 备份已开启且已是会员时没有可展示的卡片
        if (backupEnabled && VipManager.isVip()) {
            showNoCardView()
        } else {
            ViewVisibilityUtils.show(findViewById<LinearLayout>(R.id.ll_cleanup_info))
            ViewVisibilityUtils.show(findViewById<LinearLayout>(R.id.card_content_layout))
        }
    }

    private fun showNoCardView() {
        // Pushes the info block down by 200 dp, which is 600 px at density 3. The block's own
        // visibility is left as it is.
        findViewById<LinearLayout>(R.id.ll_cleanup_info)
            .setPadding(0, (200 * resources.displayMetrics.density).roundToInt(), 0, 0)
        ViewVisibilityUtils.hide(findViewById<ConstraintLayout>(R.id.premium_container_card))
        ViewVisibilityUtils.hide(findViewById<LinearLayout>(R.id.card_content_layout))
    }

    override fun initEvent() {
        findViewById<ConstraintLayout>(R.id.premium_container_card).setOnClickListener {
            startActivity(VipWebActivity.getIntent(this, 11))
            StatisticsLogger.logClick("clean_result_page_ad_card_click")
        }
        findViewById<ImageView>(R.id.pick_photos_back).setOnClickListener {
            // Routed through onBackPressed so that the exit-ad check also applies to the back
            // icon.
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        val adsController = AdManager.instance.adController
        // The dialog's onDestroy calls super.onBackPressed, so the screen closes only after the
        // dialog goes away. The return skips the immediate exit.
        if (adsController.hasExitAd() && adsController.canShow()) {
            NativeAdDialog(R.string.cleanup_result_exit_tips).show(
                this,
                adsController,
                DialogFragmentBuilder.Theme.BOTTOM,
                onShow = {
                    adsController.setExitAllowed(true)
                },
                onDestroy = {
                    StatisticsLogger.logClick("click_exit_cleanup_result_confirm")
                    super.onBackPressed()
                }
            )
            StatisticsLogger.logEvent("show_cleanup_result_exit")
            return
        }
        super.onBackPressed()
    }
}
