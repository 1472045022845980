package com.cyviren.compass.cloudimage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.StorageTool
import com.torsavio.united.core.os.storage.toReadableFileSize
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.AdShowUtil
import com.cyviren.compass.base.utils.StatusBarUtils
import com.cyviren.compass.cloudimage.helper.BackupForAnalyzeRepo
import com.cyviren.compass.cloudimage.ui.view.CleanCardView
import com.cyviren.compass.cloudimage.ui.view.PhotoBackupCardView
import com.cyviren.compass.cloudimage.ui.view.VideoBackupCardView
import com.cyviren.compass.cloudimage.ui.viewmodel.StorageAnalyzerViewModel
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.dynamic.DynamicFeatureManager
import com.cyviren.compass.monitor.performance.DevicePerformanceChecker
import com.cyviren.compass.statistics.EventTracker
import com.cyviren.compass.statistics.UserFeatureReporter
import com.cyviren.compass.statistics.reportStatisticEvent
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.vip.VipInfoManager
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.cloud_image_activity_storage_analyzer.*
import rubik.generate.context.jaldevel_com_jaldevel_drive_backup.BackupContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * @fileName StorageAnalyzerActivity
 * @description 存储分析页
 **/
@SuppressLint("FragmentLiveDataObserve")
class StorageAnalyzerActivity : BaseActivity() {

    /** 标识卡片是否第一次初始化*/
    private var isCardInit = false

    /** 标识页面数据是否第一次初始化*/
    private var isInitData = false

    /** 是否已获得权限 */
    private var hasStoragePermission = false

    @SuppressLint("SourceLockedOrientationActivity")
    override fun initView() {
        StatusBarUtils.setTransparentStatusBar(this)
        StatusBarUtils.setStatusBarLightMode(this)
        // Only an explicit false result counts as already granted; true or null leaves
        // initialization to the granted result handled in onActivityResult.
        hasStoragePermission = DriveContext.requestPermissionStorage(this) == false

        if (hasStoragePermission) {
            initData()
        }
        // Runs even without permission, so an intent asking for the cleaner can open it before any
        // data is loaded.
        parseIntent()
        reportStatisticEvent("storage_analyzer_show")
    }

    /**
     * Throws on first access if the application is not a BaseApplication.
     */
    private val viewModel: StorageAnalyzerViewModel by lazy {
        val curApplication = application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(
            this,
            AppViewModelFactory.getInstance(curApplication)
        )[StorageAnalyzerViewModel::class.java]
    }

    private val backupForAnalyzeRepo: BackupForAnalyzeRepo by lazy {
        BackupForAnalyzeRepo()
    }

    private val imageBackupCardView: PhotoBackupCardView by lazy {
        PhotoBackupCardView(this, this, backupForAnalyzeRepo, viewModel)
    }

    private val videoBackupCardView: VideoBackupCardView by lazy {
        VideoBackupCardView(this, this, backupForAnalyzeRepo, viewModel)
    }

    private val cleanCardView: CleanCardView by lazy {
        CleanCardView(this, this, viewModel)
    }

    private val storageTools: StorageTool by lazy {
        StorageTool()
    }

    /**
     * Called from both initView and the permission result, so the flag keeps the cards and
     * listeners from being added twice.
     */
    private fun initData() {
        if (isInitData) {
            return
        }
        isInitData = true

        lottie_view.setSafeMode(true)

        // Low performance devices show the animation without playing it.
        if (!DevicePerformanceChecker.isLowPerformanceDevice(this)) {
            lottie_view.playAnimation()
        }
        // Shows used and total storage as "used/total", each as a readable size.
        tv_storage_num.text =
                storageTools.getUsedSize().toReadableFileSize() + "/" + storageTools.getTotalSize().toReadableFileSize()

        view_clean.setOnClickListener { onCleanBtnClick(it) }
        initCards()
    }

    /**
     * A lambda rather than a method, so parseIntent can call it with a null view.
     */
    private val onCleanBtnClick = { view: View? ->
        if (DeviceUtil.isFlextechCleanerEnabled()) {
            openFlextechCleaner()
        } else {
            // This request code is matched in onActivityResult to refresh the storage text.
            startActivityForResult(
                Intent(context, LocalMediaCleanupListActivity::class.java),
                10617
            )
        }
        UserFeatureReporter("user_feature_click_clean").logAll()
    }

    private fun initCards() {
        if (isCardInit) {
            return
        }
        // Margins are given in dp and scaled by density, e.g. at density 3.0 this is 30px on the
        // sides and 36px at the bottom.
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // 设置margin
            setMargins(
                (resources.displayMetrics.density * 10f).roundToInt(),
                0,
                (resources.displayMetrics.density * 10f).roundToInt(),
                (resources.displayMetrics.density * 12f).roundToInt()
            )
        }

        // The order of addView calls sets the order of the cards: clean, photo, video, then the
        // ad.
        if (DeviceUtil.isFlextechCleanerEnabled()) {
            card_content_layout.addView(cleanCardView, layoutParams)
            cleanCardView.refreshUI()
        }

        card_content_layout.addView(imageBackupCardView, layoutParams)
        imageBackupCardView.refreshUI(false)

        if (VipInfoManager.isVipDisabled()) {
            card_content_layout.addView(videoBackupCardView, layoutParams)
            videoBackupCardView.refreshUI(false)
        }

        val adView = FrameLayout(this)
        // The height scales with density (140dp, 420px at density 3.0), but the margins and
        // padding below are raw pixels.
        val adParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            (resources.displayMetrics.density * 140f).roundToInt()
        ).apply {
            leftMargin = 24
            rightMargin = 24
            bottomMargin = 24
        }
        adView.setBackgroundResource(R.drawable.background_radius_9_white)
        adView.setPadding(15, 15, 15, 15)
        adView.layoutParams = adParams
        // Stays gone unless the ad callback shows it, so no empty frame appears when no ad loads.
        ViewUtils.gone(adView)
        card_content_layout.addView(adView)
        AdShowUtil.showAdNative(AdManager.storageCleanCardAd, this, adView) {
            ViewUtils.show(adView)
        }

        // Set last, so an exception partway through leaves the cards free to be added again.
        isCardInit = true
    }

    override fun onResume() {
        try {
            super.onResume()
            // Local media is merged and the video card refreshed on every resume, but only once
            // permission is held.
            if (hasStoragePermission) {
                BackupContext.mergeLocalMedia()
                if(VipInfoManager.isVipDisabled()){
                    videoBackupCardView.refreshUI(false)
                }
            }
        } catch (e: Throwable) {
            // Lifecycle failures are passed to GaeaExceptionCatcher instead of crashing the page.
            GaeaExceptionCatcher.handler(e)
        }
    }

    private fun hasCleanerModuleInstalled(): Boolean {
        return dynamicFeatureInstaller.isInstalled()
    }

    /**
     * Lazy, so the install check and the install request use the same manager.
     */
    private val dynamicFeatureInstaller: DynamicFeatureManager by lazy {
        DynamicFeatureManager(
            this,
            "lib_dynamic_flextech_cleaner",
            true, this
        )
    }

    private fun parseIntent() {
        intent?.extras?.let {
            if (TextUtils.equals(
                    it.getString("push_from"),
                    "from_local_push"
                )
            ) {
                EventTracker.reportLocalPushClick(intent)
            }

            val isFlexCleanOpen = it.getBoolean("param_is_flex_clean_open", false)
            if (isFlexCleanOpen) {
                // There is no clicked view here, so null is passed.
                onCleanBtnClick(null)
            }
        }
    }

    /**
     * 需要时下载清理模块的动态功能包
     */
    private fun requestCleanerFeatureModule() {
        if (!DeviceUtil.isFlextechCleanerEnabled()) {
            return
        }
        if (hasCleanerModuleInstalled()) {
            return
        }
        // After a successful install, the cleaner is opened again, and this time it finds the
        // module installed.
        dynamicFeatureInstaller.onSuccessfulLoad = {
            openFlextechCleaner()
        }
        dynamicFeatureInstaller.install()
    }

    private fun openFlextechCleaner() {
        if (hasCleanerModuleInstalled()) {
            openStorageAnalyzer(this)
        } else {
            requestCleanerFeatureModule()
        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)

            // Every result, whatever its request code, marks the clean card ad for refresh.
            AdManager.storageCleanCardAd.setNeedRefresh(true)

            when {
                resultCode == Activity.RESULT_OK && requestCode == 10617 -> {
                    // A successful result without data leaves the storage text unchanged.
                    data ?: return
                    val storageTools = StorageTool()
                    tv_storage_num.text =
                            storageTools.getUsedSize().toReadableFileSize() + "/" + storageTools.getTotalSize().toReadableFileSize()
                }

                // Any outcome other than an OK result granting type 11 closes the page.
                requestCode == 1000 -> {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        val reqType =
                            data.getIntExtra("key_request_permission_type", -1) //刚刚请求了什么权限
                        val granted = data.getBooleanExtra(
                            "key_all_permission_granted",
                            false
                        ) //刚刚请求的权限是否都已经授权了
                        if (reqType == 11 && granted) {
                            hasStoragePermission = true
                            initData()
                        } else {
                            finish()
                        }
                    } else {
                        finish()
                    }
                }
            }
        }catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun getLayoutId(): Int = R.layout.cloud_image_activity_storage_analyzer

    override fun needSetStatusBar(): Boolean = false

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
