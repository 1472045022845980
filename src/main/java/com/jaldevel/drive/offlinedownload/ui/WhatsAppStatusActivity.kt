/*
 * Shows WhatsApp status images and videos in a two-column grid and lets the user share them or
 * save them locally or to cloud storage. Each resume calls viewModel.loadData(), and the
 * statusList() observer in initData merges only the new files into the front of the adapter list,
 * switching to a tutorial page while the WhatsApp folder is not ready. Manual refresh and
 * returning from WhatsApp set flags that the observer reads once to decide between a "new count"
 * banner and a toast offering to open WhatsApp. After a status is opened, an application-wide
 * lifecycle callback adds floating share and download buttons to the video and image preview
 * screens.
 */
package com.jaldevel.drive.offlinedownload.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.backup.phoenix.transfer.TransferViewModel
import com.jaldevel.drive.base.imageloader.GlideImageLoader
import com.jaldevel.drive.component.ComponentNavigator
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.extension.ActivityExtensions
import com.jaldevel.drive.files.helper.FileHelper
import com.jaldevel.drive.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.jaldevel.drive.kernel.android.util.AndroidFileUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.offlinedownload.module.WhatsFileItem
import com.jaldevel.drive.offlinedownload.ui.adapter.WhatsAppStatusAdapter
import com.jaldevel.drive.offlinedownload.ui.adapter.WhatsAppStatusListener
import com.jaldevel.drive.offlinedownload.ui.viewmodel.WhatsAppStatusViewModel
import com.jaldevel.drive.offlinedownload.whatsapp.IWhatsFileManageListener
import com.jaldevel.drive.offlinedownload.whatsapp.WhatsAppHelper
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.RedRemindButton
import com.jaldevel.drive.ui.preview.image.ImagePagerActivity
import com.jaldevel.drive.ui.preview.video.VideoPlayerActivity
import com.jaldevel.drive.ui.transfer.TransferListTabActivity
import com.jaldevel.drive.ui.widget.LoadingDialog
import com.jaldevel.drive.util.PixelUtils
import com.jaldevel.drive.util.toast.CustomToast
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.thread.MainThreadHandler
import com.torsavio.united.widget.ViewVisibilityUtils

import java.io.File
import java.util.Collections
import java.util.WeakHashMap

/**
 * WhatsApp 状态列表页面
 *  用于下载 WhatsApp 状态图片/视频
 */
@Tag("WhatsAppStatusActivity")
class WhatsAppStatusActivity : BaseActivity(), WhatsAppStatusListener, IWhatsFileManageListener {

    /**
     * Built on first access, so the dialog exists only once showLoading or dismissLoading touches
     * it.
     */
    private val loadingDialog: Dialog by lazy {
        LoadingDialog.build(this, getString(R.string.loading))
    }

    /**
     * Holds the tutorial page inflated from its ViewStub; it stays null until showCoursePage runs
     * for the first time, and later calls reuse it.
     */
    private var courseView: View? = null

    /**
     * The check throws IllegalStateException if the application is not a BaseApplication; the
     * provider is scoped to this activity, so the same ViewModel survives configuration changes.
     */
    private val viewModel: WhatsAppStatusViewModel by lazy {
        val curApplication = application
        check(curApplication is BaseApplication) { "curApplication($curApplication) is not BaseApplication" }

        val factory: ViewModelProvider.Factory = ViewModelFactories.viewModelFactoryProvider.getFactory(
            curApplication
        )
        ViewModelProvider(this, factory).get(WhatsAppStatusViewModel::class.java)
    }

    private val cloudFileViewModel: CloudFileViewModel by lazy {
        val curApplication = application
        check(curApplication is BaseApplication) { "curApplication($curApplication) is not BaseApplication" }

        val factory: ViewModelProvider.Factory = ViewModelFactories.viewModelFactoryProvider.getFactory(
            curApplication
        )
        ViewModelProvider(this, factory).get(CloudFileViewModel::class.java)
    }

    private val whatsAppStatusAdapter: WhatsAppStatusAdapter by lazy {
       WhatsAppStatusAdapter(this)
    }

    /**
     * 是否需要显示新增状态数量提示
     */
    private var isNeedShowUpdateCount: Boolean = false

    /**
     * 是否为用户手动刷新
     */
    private var isCurrentRefreshing: Boolean = false

    private val goWhatsAppToast: CustomToast by lazy {
        CustomToast()
    }

    /**
     * 用户是否点击显示了教程页面
     */
    private var isUserClickToShowCoursePage: Boolean = false

    private var isPageDisplayStat: Boolean = false

    /**
     * Posted three seconds after the banner appears; the isDestroyed guard covers a callback still
     * queued on the shared main-thread handler after the screen is gone.
     */
    private val hideTopUpdateCountViewRunnable = Runnable {
        if (isDestroyed) {
            return@Runnable
        }
        findViewById<TextView>(R.id.tv_update_count_tips)?.let { ViewVisibilityUtils.hide(it) }
        runCatching {
            findViewById<RecyclerView>(R.id.recycler_view)?.scrollToPosition(0)
        }
    }

    private val scrollListToTopRunnable = Runnable {
        if (isDestroyed) {
            return@Runnable
        }
        runCatching {
            findViewById<RecyclerView>(R.id.recycler_view)?.scrollToPosition(0)
        }
    }

    /**
     * Lifecycle work is wrapped in runCatching, so failures go to GaeaExceptionCatcher instead of
     * crashing the screen; the same pattern repeats in the overrides below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        runCatching {
            super.onCreate(savedInstanceState)
            initData()
        }.onFailure { GaeaExceptionCatcher.handler(it) }
    }

    /**
     * 初始化View
     */
    override fun initView() {
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(this,2)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = whatsAppStatusAdapter
        // A 10dp gap is converted to pixels for the decoration of the two-column grid.
        val itemSpaceSize = PixelUtils.dp2px(10F)
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(GridSpacingDecoration(2, itemSpaceSize))
        // A manual refresh sets both flags, so the observer either shows the new-item count or,
        // when nothing is new, the toast offering to open WhatsApp.
        findViewById<ImageView>(R.id.refresh_img).setOnClickListener {
            isCurrentRefreshing = true
            isNeedShowUpdateCount = true
            viewModel.loadData()
        }
        findViewById<RedRemindButton>(R.id.file_transfer_btn).setOnClickListener {
            StatisticsLogger.reportClick("button_click", "wa_status_saver", "", "") { }
            ComponentNavigator.openTransferListTabActivity(this, -1)
        }
        findViewById<ImageView>(R.id.tutorial_btn).setOnClickListener {
            // The toggled flag keeps a tutorial that the user opened from being hidden by the next
            // data update, because the observer hides the page only while this flag is false.
            isUserClickToShowCoursePage = !isUserClickToShowCoursePage
            changeCoursePageState()
        }
        findViewById<ImageView>(R.id.back_btn).setOnClickListener { finish() }
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        viewModel.attach(this, this)
        // Handles every status list update: report the page view once, close the loading dialog,
        // send the user to the tutorial when the folder is not ready, then prepend only the files
        // the adapter does not hold yet.
        viewModel.statusList().observe(this) {
            val list = viewModel.filterNewFiles(it, whatsAppStatusAdapter.getItems())
            statForPageDisplayIfNeed(list)
            dismissLoading()
            if (!viewModel.isWhatsAppDirReady()) {
                showCoursePage()
                return@observe
            }
            // A tutorial that the user opened stays on screen; one shown automatically is hidden
            // once the folder is ready.
            if (!isUserClickToShowCoursePage) {
                hideCoursePage()
            }
            statForRefreshIfNeed(list)
            "新增文件数 ${list?.size}".d()
            // With nothing new, the toast appears only after a manual refresh;
            // isNeedShowUpdateCount stays set, so the banner can still appear on a later load that
            // has new files.
            if (list.isNullOrEmpty()) {
                if (isCurrentRefreshing) {
                    showGoWhatsAppCustomToast()
                    isCurrentRefreshing = false
                }
                return@observe
            }
            if (isNeedShowUpdateCount) {
                showTopUpdateCountView(list.size)
                isCurrentRefreshing = false
                isNeedShowUpdateCount = false
            }
            // New items go first: with 5 items already shown and 2 new, the adapter gets a list of
            // 7 with the 2 new ones at the top, and the post below scrolls to them.
            whatsAppStatusAdapter.setItems(list + whatsAppStatusAdapter.getItems())
            // 将RecyclerView 滚动到第一个条目
            MainThreadHandler.getHandler().post(scrollListToTopRunnable)
        }
        ActivityExtensions.getActivityViewModel(this, TransferViewModel::class.java)
            .observeCounts(getLifecycleOwner(), {
                // The badge gets the indicator count plus the total of the other counters, for
                // example 3 down, 2 up and 1 extra give 6 as a Long.
                downCount: Int, upCount: Int, indicatorCount: Int, extraCount: Int ->
                val badgeCountView = findViewById<RedRemindButton>(R.id.file_transfer_btn) ?: return@observeCounts
                badgeCountView.showIndicator(indicatorCount, upCount.toLong() + downCount + extraCount)
            }, 15)

        // Without permission the tutorial is shown right away and the page view is reported here,
        // and setting isPageDisplayStat keeps the observer from reporting it a second time.
        if (viewModel.isPermissionGranted()) {
            showLoading()
        } else {
            showCoursePage()
            isPageDisplayStat = true
            StatisticsLogger.reportDisplay("page_show", "wa_status_saver", "", "") { }
        }
    }

    /**
     * Sends the page-view event at most once for each activity instance, guarded by
     * isPageDisplayStat.
     */
    private fun statForPageDisplayIfNeed(list: List<WhatsFileItem>?) {
        if (!isPageDisplayStat) {
            StatisticsLogger.reportDisplay("page_show", "wa_status_saver", "", "") { }
            isPageDisplayStat = true
        }
    }

    /**
     * Reports the refresh click only while a manual refresh is pending, before the observer clears
     * the flag.
     */
    private fun statForRefreshIfNeed(list: List<WhatsFileItem>?) {
        if (isCurrentRefreshing) {
            StatisticsLogger.reportClick("button_click", "wa_status_saver", "", "") { }
        }
    }

    /**
     * Inflates the custom toast layout and wires its button to open WhatsApp and then dismiss the
     * toast, so a tap does not leave it on screen.
     */
    private fun showGoWhatsAppCustomToast() {
        goWhatsAppToast.showCustomView(
            R.layout.layout_go_whatsapp_toast,
            {
                it.findViewById<AppCompatTextView>(R.id.btn_open_whatsapp).setOnClickListener {
                    StatisticsLogger.reportClick("button_click", "wa_status_saver", "", "") { }
                    onOpenWhatsAppBtnClick()
                    goWhatsAppToast.dismiss()
                }
            },
            null,
            Gravity.CENTER
        )
    }

    /**
     * Fills the banner with the number of new statuses, then schedules
     * hideTopUpdateCountViewRunnable, which hides it and scrolls to the top after 3000 ms.
     */
    private fun showTopUpdateCountView(count: Int) {
        findViewById<TextView>(R.id.tv_update_count_tips).text = getString(R.string.see_count_status, count)
        ViewVisibilityUtils.show(findViewById<TextView>(R.id.tv_update_count_tips))
        MainThreadHandler.getHandler().postDelayed(hideTopUpdateCountViewRunnable, 3000L)
    }

    private fun hideCoursePage() {
        courseView?.run { ViewVisibilityUtils.hide(this) }
    }

    /**
     * The stub is inflated only on the first call, so its listeners are attached and its
     * instruction images loaded once; later calls only make the page visible.
     */
    private fun showCoursePage() {
        if (courseView == null) {
            val coursePageStub = findViewById<ViewStub>(R.id.course_page_stub)
            courseView = coursePageStub.inflate()
            findViewById<TextView>(R.id.open_whatsapp_tv)?.setOnClickListener {
                StatisticsLogger.reportClick("button_click", "wa_status_saver", "", "") { }
                onOpenWhatsAppBtnClick()
            }

            // When the folder is ready, back only closes the tutorial and clears the user flag;
            // otherwise there is no list to return to, so the activity finishes.
            findViewById<ImageView>(R.id.back_iv_btn)?.setOnClickListener {
                if (viewModel.isWhatsAppDirReady()) {
                    isUserClickToShowCoursePage = false
                    courseView?.let { it1 -> ViewVisibilityUtils.hide(it1) }
                } else {
                    finish()
                }
            }

            // Setting a listener makes the container clickable, so taps on the tutorial are
            // consumed instead of reaching the list underneath.
            findViewById<ConstraintLayout>(R.id.course_page_container)?.setOnClickListener {
            }

            GlideImageLoader.getInstance().loadImage("http://data.example/issue/cdn_resource/whats_app_how_to_use_first.webp",
                R.drawable.ic_common_error,
                findViewById<ImageView>(R.id.instruction_first_img),
                false
            )
            GlideImageLoader.getInstance().loadImage("http://data.example/issue/cdn_resource/whats_app_how_to_use_second.webp",
                R.drawable.ic_common_error,
                findViewById<ImageView>(R.id.instruction_second_img),
                false
            )
        }
        courseView?.run { ViewVisibilityUtils.show(this) }
    }

    /**
     * Opens the tutorial when it was never inflated or is GONE, and hides it otherwise.
     */
    private fun changeCoursePageState() {
        StatisticsLogger.reportClick("button_click", "wa_status_saver", "", "") { }
        if (courseView == null || courseView?.visibility == View.GONE) {
            showCoursePage()
        } else {
            hideCoursePage()
        }
    }

    /**
     * Checks run in order: WhatsApp must be installed, then storage permission must be granted; a
     * permission request ends this attempt, and the user has to tap again.
     */
    private fun onOpenWhatsAppBtnClick() {
        if (!WhatsAppHelper.isWhatsAppInstalled(this)) {
            ToastUtils.showToast(R.string.not_install_whatsapp_toast)
            return
        }
        if (!viewModel.isPermissionGranted()) {
            viewModel.requestPermission()
            return
        }
        /**
         * 打开WhatsApp之前需要记录是否需要显示刷新结果
         */
        val url = intent.getStringExtra(PARAM_URL)
        // Uses the link passed to start() when there is one, and a fixed status link otherwise.
        val result = WhatsAppHelper.openWhatsAppChat(
            this,
            url ?: "https://wa.me/status/"
        )
        // A successful launch arms the banner, so the reload in onResume after returning shows how
        // many new statuses appeared.
        if (result) {
            isNeedShowUpdateCount = true
        }
    }

    override fun onResume() {
        runCatching {
            super.onResume()
            // Reloads on every resume, including the return from WhatsApp, so statuses viewed
            // there appear without a manual refresh.
            viewModel.loadData()
        }.onFailure { GaeaExceptionCatcher.handler(it) }
    }

    private fun showLoading() {
        // The dialog is not shown while isDestroying() reports true.
        if (!isDestroying()) {
            loadingDialog.show()
        }
    }

    private fun dismissLoading() {
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    /**
     * Only a granted permission triggers a load; a denial leaves the screen as it is.
     */
    override fun onGrantPermission(isGrant: Boolean) {
        if (isGrant) {
            viewModel.loadData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        runCatching {
            super.onActivityResult(requestCode, resultCode, data)
            // Forwarded to the ViewModel after the superclass call, so results of requests it
            // started reach it.
            viewModel.onActivityResult(requestCode, resultCode, data)
        }.onFailure { GaeaExceptionCatcher.handler(it) }
    }

    /**
     * Back closes a visible tutorial instead of leaving, but only when the folder is ready;
     * otherwise default back handling runs.
     */
    override fun onBackPressed() {
        if (courseView?.let { ViewVisibilityUtils.isVisible(it) } == true
            && viewModel.isWhatsAppDirReady()) {
            isUserClickToShowCoursePage = false
            courseView?.let { ViewVisibilityUtils.hide(it) }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Places a vertical share and download pair at the bottom end of the preview's decor view,
     * 105dp above the bottom and 12dp from the end edge; both handlers do nothing when the
     * preview's local URI gives no DocumentFile.
     */
    private fun addWhatsFileWatchViewToActivity(activity: Activity) {
        val contentView = activity.window?.decorView as? FrameLayout
        val watchFileViewLayoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.BOTTOM or Gravity.END
            bottomMargin = PixelUtils.dp2px(105F)
            marginEnd = PixelUtils.dp2px(12F)
        }
        val localUri: String?
        when (activity) {
            is VideoPlayerActivity -> {
                localUri = activity.currentPlayCloudFile?.localUri
                val documentFile = createDocumentFile(activity, localUri)
                val watchFileView = createWatchFileView(
                    activity,
                    {
                        documentFile?.run {
                            viewModel.downloadFile(activity, WhatsFileItem(this), localUri)
                        }
                    },
                    {
                        StatisticsLogger.reportClick("button_click", "status_player", "", "") { }
                        documentFile?.run {
                            saveItem(activity, WhatsFileItem(this))
                        }
                    }
                )
                contentView?.addView(watchFileView, watchFileViewLayoutParams)
                // For video, the player is told to hand its download button over, and a
                // WatchViewStateListener receives the overlay view and its layout params.
                activity.setTakeOverDownloadBtn(true)
                activity.setOnStateMonitorListener(
                    WatchViewStateListener(
                        contentView,
                        watchFileView,
                        watchFileViewLayoutParams,
                        documentFile,
                        this,
                        activity
                    )
                )
            }

            is ImagePagerActivity -> {
                val data = activity.currentData
                localUri = data?.file?.localUri
                val documentFile = createDocumentFile(activity, localUri)
                val watchFileView = createWatchFileView(
                    activity,
                    {
                        StatisticsLogger.reportClick("button_click", "status_player", "", "") { }
                        documentFile?.run {
                            viewModel.downloadFile(activity, WhatsFileItem(this), localUri)
                        }
                    },
                    {
                        StatisticsLogger.reportClick("button_click", "status_player", "", "") { }
                        documentFile?.run {
                            saveItem(activity, WhatsFileItem(this))
                        }
                    }
                )
                contentView?.addView(watchFileView, watchFileViewLayoutParams)
                // For images the overlay follows orientation: it is removed in landscape and added
                // again with the same params in portrait.
                activity.setOnConfigurationChangedListener {
                    when(it?.orientation) {
                        Configuration.ORIENTATION_LANDSCAPE -> {
                            contentView?.removeView(watchFileView)
                        }
                        Configuration.ORIENTATION_PORTRAIT -> {
                            contentView?.addView(watchFileView, watchFileViewLayoutParams)
                        }
                    }
                }
            }
        }
    }

    /**
     * 创建独立于View的分享和下载按钮
     */
    private fun createWatchFileView(
        activity: Activity,
        shareOnClickListener: View.OnClickListener,
        saveOnClickListener: View.OnClickListener,
    ) : View {
        // Stacks a 40dp share button, a 14dp square spacer and a 40dp download button from top to
        // bottom.
        return LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            val buttonSizePx = PixelUtils.dp2px(40F)
            val spaceSizePx = PixelUtils.dp2px(14F)
            addUiImageView(activity, this, buttonSizePx, R.drawable.ic_player_share_color, shareOnClickListener)
            val space = Space(activity)
            this.addView(space, spaceSizePx, spaceSizePx)
            addUiImageView(activity, this, buttonSizePx, R.drawable.ic_player_download, saveOnClickListener)
        }
    }

    /**
     * The lifecycle callback is registered on the first status opened, so the preview screens that
     * open next get the overlay buttons; the flag prevents registering it twice.
     */
    override fun onStatusItemClick(whatsFileItem: WhatsFileItem) {
        StatisticsLogger.reportClick("wa_status_click", "wa_status_saver", "", "") { }
        viewModel.openStatus(this, whatsFileItem, whatsAppStatusAdapter.getItems())
        if (!isRegisterActivityLifecycleCallbacks) {
            isRegisterActivityLifecycleCallbacks = true
            BaseApplication.getApp().registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        }
    }

    override fun onStatusItemShare(whatsFileItem: WhatsFileItem) {
        StatisticsLogger.reportClick("button_click", "wa_status_saver", "", "") { }
        viewModel.shareItem(this, whatsFileItem)
    }

    override fun onStatusItemSave(whatsFileItem: WhatsFileItem) {
        // The save click is reported only for files not saved before, but the save dialog opens
        // either way.
        if (!viewModel.isSavedBefore(whatsFileItem.documentFile)) {
            StatisticsLogger.reportClick("button_click", "wa_status_saver", "", "") { }
        }
        saveItem(this, whatsFileItem)
    }

    private var isRegisterActivityLifecycleCallbacks = false

    /**
     * Backed by a WeakHashMap, so a preview activity in this set can still be garbage collected;
     * add returns false for one already decorated.
     */
    private val overlaidActivities: MutableSet<Activity> =
        Collections.newSetFromMap(WeakHashMap<Activity, Boolean>())

    private val activityLifecycleCallbacks: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Opening the transfer list ends overlay decoration: the callback unregisters itself
            // and clears the flag, so the next status click registers it again.
            if (activity is TransferListTabActivity) {
                // 如果跳转到了转存管理界面，则取消注册监听
                BaseApplication.getApp().unregisterActivityLifecycleCallbacks(this)
                isRegisterActivityLifecycleCallbacks = false
            }
        }

        override fun onActivityStarted(activity: Activity) {
        }

        // Runs on every resume of a video or image preview; the buttons are added once per screen.
        override fun onActivityResumed(activity: Activity) {
            if ((activity is VideoPlayerActivity || activity is ImagePagerActivity) &&
                overlaidActivities.add(activity)
            ) {
                addWhatsFileWatchViewToActivity(activity)
            }
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        // Forgetting destroyed previews lets a recreated preview screen get its buttons again.
        override fun onActivityDestroyed(activity: Activity) {
            overlaidActivities.remove(activity)
        }
    }

    /**
     * A null activity or a save dialog already shown under the same tag returns early, so fast
     * repeated taps cannot stack dialogs.
     */
    @SuppressLint("RestrictedApi")
    fun saveItem(activity: BaseActivity?, item: WhatsFileItem) {
        if (activity == null) {
            return
        }
        val tagName = WhatsAppFileSaveDialog::class.java.name
        if (activity.supportFragmentManager.findFragmentByTag(tagName) != null) {
            return
        }
        WhatsAppFileSaveDialog
            .newInstance(item.documentFile.length()) { cloudFile, isSaveToServer ->
                StatisticsLogger.reportClick("popup_button_click", "wa_status_saver", "", "") { }
                // When the flag is false, the save is recorded, the file's URI is uploaded to the
                // chosen cloud folder, and FileHelper maps the remote path to the local path; when
                // true, viewModel.saveFile handles it.
                if (!isSaveToServer) {
                    viewModel.recordSave(item, false, cloudFile?.path)
                    cloudFileViewModel.uploadFiles(
                        activity,
                        listOf(item.documentFile.uri),
                        cloudFile?.path ?: ""
                    )

                    val fileUri = item.documentFile.uri.path ?: ""
                    val fileHelper = FileHelper.getInstance()
                    // The remote path joins folder and file name with exactly one PATH_CONNECTOR:
                    // a folder path that already ends with it is used as is, otherwise it is
                    // appended before the name.
                    fileHelper.addPath(
                        "${if (cloudFile?.path?.endsWith(AndroidFileUtils.FileNameUtils.PATH_CONNECTOR) == true)
                            cloudFile.path else "${cloudFile?.path}${AndroidFileUtils.FileNameUtils.PATH_CONNECTOR}"}${File(fileUri).name}",
                        fileUri
                    )
                } else {
                    viewModel.saveFile(item, true)
                }
            }
            .show(activity.supportFragmentManager, tagName)
    }

    override fun getLayoutId(): Int = R.layout.activity_whatsapp_status_layout

    override fun onPostCreate(savedInstanceState: Bundle?) {
        runCatching {
            super.onPostCreate(savedInstanceState)
        }.onFailure { GaeaExceptionCatcher.handler(it) }
    }

    override fun onPostResume() {
        runCatching {
            super.onPostResume()
        }.onFailure { GaeaExceptionCatcher.handler(it) }
    }

    /**
     * Pending banner and scroll callbacks are removed, and the application-wide callback is
     * unregistered, so neither can outlive this activity.
     */
    override fun onDestroy() {
        runCatching {
            super.onDestroy()
            MainThreadHandler.getHandler().removeCallbacks(hideTopUpdateCountViewRunnable)
            MainThreadHandler.getHandler().removeCallbacks(scrollListToTopRunnable)
            BaseApplication.getApp().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
        }.onFailure { GaeaExceptionCatcher.handler(it) }
    }

    companion object {
        private const val PARAM_URL = "url"

        /**
         * @param url 跳转WhatsApp链接
         */
        fun start(context: Context, url: String) {
            val intent = Intent(context, WhatsAppStatusActivity::class.java)
            intent.putExtra(PARAM_URL, url)
            context.startActivity(intent)
        }

        /**
         * A null URI gives null, and the overlay click handlers then skip both share and save.
         */
        private fun createDocumentFile(activity: Activity, localUri: String?): DocumentFile? {
            localUri ?: return null
            return DocumentFile.fromSingleUri(activity, Uri.parse(localUri))
        }

        @SuppressLint("ResourceType")
        private inline fun addUiImageView(
            activity: Activity,
            parent: LinearLayout,
            buttonSizePx: Int,
            @DrawableRes resId: Int,
            listener: View.OnClickListener
        ) {
            val shareImageView = ImageView(activity).apply {
                setImageResource(resId)
                setOnClickListener(listener)
            }
            parent.addView(shareImageView, buttonSizePx, buttonSizePx)
        }
    }
}
