/*
 * Shows a storage analyzer screen: once storage permission is known to be held, it shows used and
 * total device space, builds a vertical list of cards and a banner ad slot, and wires the clean
 * button. initView checks permission and runs initData directly only when no request had to be
 * started. Otherwise onActivityResult treats request code 1000 as the permission answer and either
 * runs initData or finishes the screen. The clean action opens a dynamically installed cleaner
 * module, installing it first if needed, or opens LocalMediaCleanupListActivity, whose OK result
 * refreshes the storage text. Several lifecycle overrides pass thrown errors to
 * GaeaExceptionCatcher instead of letting them propagate.
 */
package com.jaldevel.drive.cloudimage.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.ads.AdManager
import com.jaldevel.drive.base.utils.ActivityUtils
import com.jaldevel.drive.cloudimage.R
import com.jaldevel.drive.cloudimage.helper.BackupAnalyzeHelper
import com.jaldevel.drive.cloudimage.ui.view.CleanCardView
import com.jaldevel.drive.cloudimage.ui.view.PhotoBackupCardView
import com.jaldevel.drive.cloudimage.ui.view.VideoBackupCardView
import com.jaldevel.drive.cloudimage.ui.viewmodel.StorageAnalyzeViewModel
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.dynamic.DynamicFeatureInstaller
import com.jaldevel.drive.kernel.util.StorageTools
import com.jaldevel.drive.monitor.performance.DevicePerformanceUtils
import com.jaldevel.drive.statistics.EventTracker
import com.jaldevel.drive.statistics.LocalPushHandler
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.lottie.DynamicHostLottieView
import com.jaldevel.drive.util.FeatureSwitch
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.vip.VipManager
import com.torsavio.united.core.os.storage.StorageSizeFormatter
import com.torsavio.united.widget.ViewVisibilityUtils
import kotlin.math.roundToInt
import rubik.generate.context.jaldevel_com_jaldevel_drive_backup.BackupContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class StorageAnalyzerActivity : BaseActivity() {

    /**
     * Built on first use; throws if the application is not a BaseApplication, because the factory
     * is obtained from it. The same instance is handed to every card.
     */
    private val viewModel: StorageAnalyzeViewModel by lazy {
        val currentApplication = application
        if (currentApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($currentApplication) is not BaseApplication")
        }
        ViewModelProvider(this, ViewModelFactories.getFactory(currentApplication))
            .get(StorageAnalyzeViewModel::class.java)
    }
    /**
     * One helper instance is shared by the photo and video backup cards.
     */
    private val backupForAnalyzeRepo: BackupAnalyzeHelper by lazy {
        BackupAnalyzeHelper()
    }

    /**
     * The cards are lazy, so each is constructed only when initCards or onResume first touches it.
     */
    private val imageBackupCardView by lazy {
        PhotoBackupCardView(this, this, backupForAnalyzeRepo, viewModel)
    }
    private val videoBackupCardView by lazy {
        VideoBackupCardView(this, this, backupForAnalyzeRepo, viewModel)
    }
    private val cleanCardView by lazy {
        CleanCardView(this, this, viewModel)
    }

    /**
     * Guards initCards so the cards and banner are added to the list at most once.
     */
    private var isCardInit = false

    /**
     * Guards initData, which can be reached from both initView and onActivityResult.
     */
    private var isInitData = false

    /**
     * Set in initView or by a successful permission result; onResume skips all its work while this
     * is false.
     */
    private var hasStoragePermission = false

    private val storageTools by lazy {
        StorageTools()
    }

    private val dynamicFeatureInstaller by lazy {
        DynamicFeatureInstaller(this, "lib_dynamic_flextech_cleaner", true, this)
    }


    /**
     * On every resume with permission, local media is merged and, for VIP users, the video card is
     * refreshed; errors go to GaeaExceptionCatcher.
     */
    override fun onResume() {
        try {
            super.onResume()
            if (hasStoragePermission) {
                BackupContext.mergeLocalMedia()
                if (VipManager.isVip()) {
                    videoBackupCardView.refreshUI(false)
                }
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun getLayoutId() = R.layout.activity_mars_storage_analyzer

    override fun needSetStatusBar() = false

    override fun initView() {
        ActivityUtils.applyWindowStyle(this)
        ActivityUtils.applyTransparentStatusBar(this)
        // a false result means no permission request had to be started
        hasStoragePermission = DriveContext.requestPermissionStorage(this) == false
        if (hasStoragePermission) {
            initData()
        }
        // Runs even without permission, so an intent flag can start the clean flow before initData
        // has run.
        parseIntent()
        StatisticsLogger.logEvent("storage_analyzer_show")
    }

    /**
     * Shared by the clean button and parseIntent, which invokes it with a null view. The click
     * event is tracked in both branches.
     */
    private val onCleanBtnClick: (view: View?) -> Unit = {
        if (FeatureSwitch.isCleanerEnabled()) {
            openFlextechCleaner()
        } else {
            startActivityForResult(
                Intent(getContext(), LocalMediaCleanupListActivity::class.java),
                REQUEST_CODE_CLEANUP
            )
        }
        EventTracker("user_feature_click_clean").track()
    }

    private fun initData() {
        if (isInitData) {
            return
        }
        isInitData = true
        val animationView = findViewById<DynamicHostLottieView>(R.id.dynamic_animation_view)
        // Safe mode is always set; the animation is played only on devices not judged low-end.
        animationView.setSafeMode(true)
        if (!DevicePerformanceUtils.isLowEndDevice(this)) {
            findViewById<DynamicHostLottieView>(R.id.dynamic_animation_view).playAnimation()
        }
        // Formatted used and total sizes are joined by a slash into a single label.
        findViewById<TextView>(R.id.device_storage_size).text =
            StorageSizeFormatter.formatSize(storageTools.getUsedSpace()) +
                    "/" + StorageSizeFormatter.formatSize(storageTools.getTotalSpace())
        // The button gets its listener only here, so without permission it does nothing.
        findViewById<View>(R.id.clean_bt).setOnClickListener(onCleanBtnClick)
        initCards()
    }

    private fun openFlextechCleaner() {
        // If the module is missing, it is installed first and this method runs again from the
        // install callback.
        if (hasCleanerModuleInstalled()) {
            CleanerLauncher.launch(
                context = this,
            )
        } else {
            requestCleanerFeatureModule()
        }
    }

    private fun initCards() {
        if (isCardInit) {
            return
        }
        // -1 is MATCH_PARENT width and -2 WRAP_CONTENT height. Margins are dp scaled by density:
        // at density 2.5, 10dp becomes 25px and 12dp becomes 30px.
        val layout = LinearLayout.LayoutParams(-1, -2)
        layout.setMargins(
            (resources.displayMetrics.density * 10f).roundToInt(),
            0,
            (resources.displayMetrics.density * 10f).roundToInt(),
            (resources.displayMetrics.density * 12f).roundToInt()
        )

        // Card order is the clean card if enabled, then photos, then videos for VIP users only,
        // then the banner.
        if (FeatureSwitch.isCleanerEnabled()) {
            findViewById<LinearLayout>(R.id.cards_list_view).addView(cleanCardView, layout)
            cleanCardView.refreshUI()
        }
        findViewById<LinearLayout>(R.id.cards_list_view).addView(imageBackupCardView, layout)
        imageBackupCardView.refreshUI(false)
        if (VipManager.isVip()) {
            findViewById<LinearLayout>(R.id.cards_list_view).addView(videoBackupCardView, layout)
            videoBackupCardView.refreshUI(false)
        }

        val bannerLayout = FrameLayout(this)
        // Height is 140dp scaled by density, for example 420px at density 3. The 24 margins and 15
        // padding below are raw pixels and are not scaled.
        val bannerLayoutParams = FrameLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            (resources.displayMetrics.density * 140f).roundToInt(),
        )
        bannerLayoutParams.leftMargin = 24
        bannerLayoutParams.rightMargin = 24
        bannerLayoutParams.bottomMargin = 24
        bannerLayout.setBackgroundResource(R.drawable.lib_bg_ads_container)
        bannerLayout.setPadding(
            15,
            15,
            15,
            15,
        )
        bannerLayout.layoutParams = bannerLayoutParams
        // Stays hidden until loadBanner runs the trailing lambda, which reveals the container.
        ViewVisibilityUtils.hide(bannerLayout)
        findViewById<LinearLayout>(R.id.cards_list_view).addView(bannerLayout)
        AdManager.adProvider.loadBanner(
            activity = this,
            adContainer = bannerLayout,
            shouldShow = { true },
            trackCallback = null
        ) {
            ViewVisibilityUtils.show(bannerLayout)
        }

        // Set only after everything above succeeded; an exception earlier leaves it false.
        isCardInit = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Ads are re-enabled on any activity result, whatever the request code.
            AdManager.adProvider.setAdEnabled(true)
            if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CLEANUP) {
                // An OK cleanup result with no data intent leaves the storage text unchanged.
                data ?: return
                val tools = StorageTools()
                findViewById<TextView>(R.id.device_storage_size).text =
                    StorageSizeFormatter.formatSize(tools.getUsedSpace()) +
                            "/" + StorageSizeFormatter.formatSize(tools.getTotalSpace())
            } else if (requestCode == 1000) {
                if (resultCode == Activity.RESULT_OK) {
                    data?.let {
                        val permissionType = it.getIntExtra(
                            "key_request_permission_type", -1
                        )
                        val hasPermission = it.getBooleanExtra(
                            "key_all_permission_granted", false
                        )
                        // Proceeds only when the permission type is 11 and every permission was
                        // granted; any other answer for code 1000 falls through to finish().
                        if (permissionType == 11 && hasPermission) {
                            hasStoragePermission = true
                            initData()
                            return
                        }
                    }
                }
                finish()
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Does nothing when the cleaner feature is off or the module is already present. Otherwise it
     * registers a callback that reopens the cleaner, then starts installation.
     */
    private fun requestCleanerFeatureModule() {
        if (!FeatureSwitch.isCleanerEnabled()) {
            return
        }
        if (hasCleanerModuleInstalled()) {
            return
        }
        dynamicFeatureInstaller.addInstallCallback {
            openFlextechCleaner()
        }
        dynamicFeatureInstaller.startInstall()
    }

    private fun hasCleanerModuleInstalled(): Boolean {
        return dynamicFeatureInstaller.isModuleInstalled()
    }

    /**
     * Reads launch extras: a local-push origin is passed to LocalPushHandler, and the flex-clean
     * flag triggers the clean action at once.
     */
    private fun parseIntent() {
        intent?.extras?.run {
            if (TextUtils.equals(this.getString("push_from"), "from_local_push")) {
                LocalPushHandler.handle(intent)
            }

            if (this.getBoolean(PARAM_KEY_IS_FLEX_CLEAN_OPEN, false)) {
                onCleanBtnClick.invoke(null)
            }
        }
    }

    /**
     * Wrapped so errors from the base class are caught and passed to GaeaExceptionCatcher.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Same catching as onPostCreate, for the post-resume step.
     */
    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    companion object {
        /**
         * Sent with the cleanup list launch and matched in onActivityResult to refresh the storage
         * label.
         */
        private const val REQUEST_CODE_CLEANUP = 10617
        /**
         * Intent extra that, when true, opens the clean flow as soon as the screen starts.
         */
        private const val PARAM_KEY_IS_FLEX_CLEAN_OPEN = "param_is_flex_clean_open"
    }
}
