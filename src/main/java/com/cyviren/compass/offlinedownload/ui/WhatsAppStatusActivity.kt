/*
 * Shows a two-column grid of status files gathered by WhatsAppViewModel and lets the user preview,
 * share or save each one, with a guide page for users who have no files or no permission. Each
 * resume calls viewModel.loadData(), and the fileList observer prepends only items the adapter
 * does not already hold. Several boolean flags carry state between clicks and that observer, and
 * they decide whether a toast, a new-count banner or the guide appears. After the first item
 * click, application-wide lifecycle callbacks add share and save buttons to the video and image
 * preview screens.
 */
package com.cyviren.compass.offlinedownload.ui

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.component.openTransferList
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.isVisible
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.backup.phoenix.transfer.TransferNumMonitor
import com.cyviren.compass.base.imageloader.ImageLoader
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.extension.activityViewModel
import com.cyviren.compass.files.helper.CloudDownloadListHelper
import com.cyviren.compass.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.cyviren.compass.offlinedownload.module.WhatsFileItem
import com.cyviren.compass.offlinedownload.ui.adapter.WhatsAppStatusAdapter
import com.cyviren.compass.offlinedownload.ui.adapter.WhatsAppStatusListener
import com.cyviren.compass.offlinedownload.ui.viewmodel.WhatsAppViewModel
import com.cyviren.compass.offlinedownload.whatsapp.IWhatsFileManageListener
import com.cyviren.compass.offlinedownload.whatsapp.WhatsAppHelper
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.ui.RedRemindButton
import com.cyviren.compass.ui.preview.image.ImagePagerActivity
import com.cyviren.compass.ui.preview.video.VideoPlayerActivity
import com.cyviren.compass.ui.transfer.TransferListTabActivity
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.util.DensityUtils
import com.cyviren.compass.util.toast.CustomToast
import com.cyviren.compass.viewmodel.AppViewModelFactory
import java.io.File
import java.util.Collections
import java.util.WeakHashMap

/**
 * Acts as the file-manage listener passed to registerManager, which makes onGrantPermission
 * reachable, and as the adapter's item listener for click, save and share.
 */
@Tag("WhatsAppStatusActivity")
class WhatsAppStatusActivity : BaseActivity(), IWhatsFileManageListener,
    WhatsAppStatusListener {

    /**
     * Stays null until showCoursePage inflates the ViewStub for the first time, so every other use
     * goes through safe calls.
     */
    private var courseView: View? = null

    /**
     * Created on first access, and it throws if the application object is not a BaseApplication,
     * so it must not be touched before the application is attached.
     */
    private val viewModel by lazy {
        val app = application
        if (app !is BaseApplication) {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
        ViewModelProvider(
            this,
            AppViewModelFactory.getInstance(app)
        )[WhatsAppViewModel::class.java]
    }

    /**
     * Built the same way as viewModel; only saveItem uses it, to start the cloud upload.
     */
    private val cloudFileViewModel by lazy {
        val app = application
        if (app !is BaseApplication) {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
        ViewModelProvider(
            this,
            AppViewModelFactory.getInstance(app)
        )[CloudFileViewModel::class.java]
    }

    private val whatsAppStatusAdapter by lazy { WhatsAppStatusAdapter(this) }

    /**
     * 当前是否是刷新按钮刷新的
     */
    private var isCurrentRefreshing = false

    /**
     * 是否需要显示新增加的数量
     */
    private var isNeedShowUpdateCount = false

    /**
     * Once true, page_show is not logged again. It is set either by the first fileList emission or
     * on the no-permission path in initData.
     */
    private var isPageDisplayStat = false
    /**
     * Guards onStatusItemClick so the lifecycle callbacks are registered at most once. The
     * TransferListTabActivity branch in the callbacks clears it again.
     */
    private var isRegisterActivityLifecycleCallbacks = false

    private val loadingDialog: Dialog by lazy {
        LoadingDialog.build(this, getString(R.string.loading))
    }

    private val goWhatsAppToast: CustomToast by lazy {
        CustomToast()
    }

    /**
     * Toggled by the question button. While it is true, the fileList observer leaves the guide
     * page open instead of hiding it.
     */
    private var isUserClickToShowCoursePage = false


    /**
     * Posted 3 s after the new-count banner appears. The isDestroyed check is needed because the
     * shared main handler can run this after the activity is gone.
     */
    private val hideTopUpdateCountViewRunnable = Runnable {
        if (isDestroyed) {
            return@Runnable
        }
        findViewById<TextView>(R.id.tv_update_count_tips)?.let {
            it.hide()
        }
        runCatching {
            findViewById<RecyclerView>(R.id.rv_whats_app_status)
                ?.scrollToPosition(0)
        }
    }

    /**
     * Posted rather than run directly, so the scroll happens after the adapter has taken the items
     * just added to the front.
     */
    private val scrollListToTopRunnable = Runnable {
        if (isDestroyed) {
            return@Runnable
        }
        runCatching {
            findViewById<RecyclerView>(R.id.rv_whats_app_status)
                ?.scrollToPosition(0)
        }
    }

    /**
     * The set is backed by a WeakHashMap, so it does not keep finished preview activities alive.
     * Because add returns false for an activity already present, the overlay is attached once per
     * activity.
     */
    private val overlaidActivities: MutableSet<Activity> =
        Collections.newSetFromMap(WeakHashMap<Activity, Boolean>())

    /**
     * Registered with the application from onStatusItemClick, so it also sees activities that do
     * not belong to this screen. It is unregistered in onDestroy.
     */
    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        // Once the transfer list is opened, the callbacks unregister themselves and the flag is
        // cleared, so the next item click registers them again.
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (activity is TransferListTabActivity) {
                BaseApplication.getInstance2().unregisterActivityLifecycleCallbacks(this)
                isRegisterActivityLifecycleCallbacks = false
            }
        }

        // Runs on every resume of a preview screen; the overlay is added only once per screen.
        override fun onActivityResumed(activity: Activity) {
            if ((activity is VideoPlayerActivity || activity is ImagePagerActivity) &&
                overlaidActivities.add(activity)
            ) {
                addWhatsFileWatchViewToActivity(activity)
            }
        }

        // Drops the activity explicitly, so the set does not depend on the weak reference being
        // cleared.
        override fun onActivityDestroyed(activity: Activity) {
            overlaidActivities.remove(activity)
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

    }

    /**
     * 添加文件相关
     */
    private fun addWhatsFileWatchViewToActivity(activity: Activity) {
        // The buttons are added to the decor view only when it is a FrameLayout; otherwise
        // contentView is null and every addView is skipped.
        val contentView = activity.window?.decorView as? FrameLayout
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // Anchors the button column to the bottom-end corner, 105 dp above the bottom edge and 12
        // dp from the end edge.
        layoutParams.gravity = Gravity.BOTTOM or Gravity.END
        layoutParams.bottomMargin = DensityUtils.dp2px(105f)
        layoutParams.marginEnd = DensityUtils.dp2px(12f)
        if (activity is VideoPlayerActivity) {
            // The file is resolved once, when the overlay is attached, so both buttons act on the
            // item that was playing at that moment. If there is no local URI, the clicks do
            // nothing.
            val localUri = activity.currentPlayCloudFile?.localUri
            val documentFile = createDocumentFile(activity, localUri)
            val watchFileView = createWatchFileView(activity, {
                if (documentFile == null) {
                    return@createWatchFileView
                }
                viewModel.shareStatusItem(activity, WhatsFileItem(documentFile), localUri)
            }, {
                EventTraceReporter.logActionWithScope(
                    "button_click",
                    "status_player",
                    "",
                    ""
                ) { }
                if (documentFile == null) {
                    return@createWatchFileView
                }
                saveItem(activity as BaseActivity, WhatsFileItem(documentFile))
            })
            contentView?.addView(watchFileView, layoutParams)
            // 拦截返回转存的逻辑
            activity.setTakeOverDownloadBtn(true)
            // Hands the container, the button view and its layout params to
            // WatchFileStateMonitorListener, together with this activity as the saver.
            activity.setOnStateMonitorListener(
                WatchFileStateMonitorListener(
                    contentView, watchFileView, layoutParams, documentFile, this, activity
                )
            )
        } else if(activity is ImagePagerActivity) {
            // 图片的逻辑是一直显示着
            val currentData = activity.getCurrentData()
            // Taken from the item shown when the overlay is added; the click handlers keep this
            // DocumentFile for as long as the overlay exists.
            val localUri = currentData?.cloudFile?.localUri
            val documentFile = createDocumentFile(activity, localUri)
            val watchFileView = createWatchFileView(activity, {
                EventTraceReporter.logActionWithScope(
                    "button_click",
                    "status_player",
                    "",
                    ""
                ) { }
                if (documentFile == null) {
                    return@createWatchFileView
                }
                // 图片和视频的分享逻辑都一致
                viewModel.shareStatusItem(activity, WhatsFileItem(documentFile), localUri)
            }, {
                EventTraceReporter.logActionWithScope(
                    "button_click",
                    "status_player",
                    "",
                    ""
                ) { }
                if (documentFile == null) {
                    return@createWatchFileView
                }
                saveItem(activity as BaseActivity, WhatsFileItem(documentFile))
            })
            contentView?.addView(watchFileView, layoutParams)
            // 监听横竖屏的切换
            activity.setOnConfigurationChangedListener {
                if (it == null) {
                    return@setOnConfigurationChangedListener
                }
                // Portrait puts the button column back with the same params and landscape takes it
                // off; any other orientation value leaves it as it is.
                when (it.orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> {
                        contentView?.addView(watchFileView, layoutParams)
                    }
                    Configuration.ORIENTATION_LANDSCAPE -> {
                        contentView?.removeView(watchFileView)
                    }
                }
            }
        }
    }

    /**
     * A null URI gives null, and the callers turn that into share and save clicks that do nothing.
     */
    private fun createDocumentFile(activity: Activity, localUri: String?): DocumentFile? {
        if (localUri == null) {
            return null
        }
        return DocumentFile.fromSingleUri(activity, Uri.parse(localUri))
    }

    /**
     * Logs the click, then toggles the guide page. A view that is only INVISIBLE still counts as
     * shown, so the click hides it.
     */
    private fun changeCoursePageState() {
        EventTraceReporter.logActionWithScope(
            "button_click",
            "wa_status_saver",
            "",
            ""
        ) { }
        val isVisible = courseView?.takeIf { it.visibility != View.GONE } != null
        if (isVisible) {
            hideCoursePage()
        } else {
            showCoursePage()
        }
    }

    /**
     * Builds a vertical column: a 40 dp share icon, a 14 dp square gap, then a 40 dp save icon.
     */
    private fun createWatchFileView(
        activity: Activity,
        shareOnClickListener: View.OnClickListener,
        saveOnClickListener: View.OnClickListener,
    ): View {
        // 外层容器
        val linearLayout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
        }
        // 按钮的大小
        val lastViewSize = DensityUtils.dp2px(40f)
        val spaceSize = DensityUtils.dp2px(14f)
        // 添加分享按钮
        addUiImageView(
            activity, linearLayout, lastViewSize, R.drawable.icon_whats_file_watch_share,
            shareOnClickListener
        )
        linearLayout.addView(Space(activity), spaceSize, spaceSize)
        // 添加转存
        addUiImageView(
            activity,
            linearLayout,
            lastViewSize,
            R.drawable.icon_whats_file_watch_save,
            saveOnClickListener
        )
        return linearLayout
    }

    /**
     * Adds one square icon of size lastViewSize px to the column and binds the given click
     * listener to it.
     */
    private fun addUiImageView(
        activity: Activity,
        linearLayout: LinearLayout,
        lastViewSize: Int,
        res: Int,
        onClickListener: View.OnClickListener
    ) {
        val shareView = ImageView(activity).apply {
            setImageResource(res)
            setOnClickListener(onClickListener)
        }
        linearLayout.addView(shareView, lastViewSize, lastViewSize)
    }

    /**
     * Checks isShowing first because the observer calls this on every emission, including ones
     * that arrive when no dialog was shown.
     */
    private fun dismissLoading() {
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    private fun hideCoursePage() {
        courseView?.hide()
    }

    /**
     * Must run from onCreate, before the first onResume, so that the observers are attached before
     * loadData() emits.
     */
    private fun initData() {
        viewModel.registerManager(this, this)
        viewModel.fileList.observe(this) { allData ->
            val newFileList: List<WhatsFileItem>? = viewModel.excludeShownItems(
                allData, whatsAppStatusAdapter.items
            )
            statForPageDisplayIfNeed(newFileList)
            dismissLoading()
            // With no downloaded names, the guide page is forced open and nothing is added to the
            // list.
            if (viewModel.hasDownloadedNames().not()) {
                showCoursePage()
                return@observe
            }
            if (!isUserClickToShowCoursePage) {
                hideCoursePage()
            }
            statForRefreshIfNeed(newFileList)
            d("新增文件数 ${newFileList?.size}")
            // An empty result after a refresh-button tap shows the toast that points the user to
            // the other app, and it clears the refresh flag only in that case.
            if (newFileList.isNullOrEmpty()) {
                if (isCurrentRefreshing) {
                    showGoWhatsAppCustomToast()
                    isCurrentRefreshing = false
                }
                return@observe
            }
            // Set by the refresh button or by a successful open of the other app. The banner
            // reports the count, for example "3" when three new files arrive, and both flags are
            // reset.
            if (isNeedShowUpdateCount) {
                showTopUpdateCountView(newFileList.size)
                isCurrentRefreshing = false
                isNeedShowUpdateCount = false
            }
            whatsAppStatusAdapter.addItemsToFront(newFileList)
            // 列表滚动到顶部
            MainThreadHelper.getMainHandler().post(scrollListToTopRunnable)
        }

        // The badge gets finished as its first value and running + pending + newFile, widened to
        // Long, as the second; for example 1 running, 2 pending and 3 new gives 6.
        activityViewModel(TransferNumMonitor::class.java).observeTransferNum(
            lifecycleOwner,
            { pending, running, finished, newFile ->
            findViewById<RedRemindButton>(R.id.rbTransBtn)
                ?.showIndicator(finished, running.toLong() + pending + newFile)
        }, 15)


        // With permission, a loading dialog is shown until the first fileList emission dismisses
        // it. Without permission, the guide appears and page_show is logged here, so the observer
        // will not log it a second time.
        if (viewModel.isPermissionGranted()) {
            showLoading()
        } else {
            showCoursePage()
            isPageDisplayStat = true
            EventTraceReporter.logViewWithScope(
                "page_show", "wa_status_saver", "", ""
            ) { }
        }
    }

    /**
     * Sets up the grid, its spacing and the header buttons; BaseActivity is expected to call it
     * after the layout from getLayoutId is set.
     */
    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_whats_app_status).layoutManager =
            GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rv_whats_app_status).adapter = whatsAppStatusAdapter
        val spanCount = 2
        val space = DensityUtils.dp2px(10f)
        // 网格列表的间距
        findViewById<RecyclerView>(R.id.rv_whats_app_status).addItemDecoration(
            object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Splits the gap between the two columns so that both cells get equal width.
                    // With space = 30 px, column 0 gets left 0 and right 15, and column 1 gets
                    // left 15 and right 0. Every row after the first also gets a 30 px top gap.
                    val position = parent.getChildAdapterPosition(view)
                    val column = position % spanCount
                    outRect.left = column * space / spanCount
                    outRect.right = space - (column + 1) * space / spanCount
                    if (position >= spanCount) {
                        outRect.top = space
                    }
                }
            }
        )
        // Both flags are raised before loadData(), so the next emission can show the toast or the
        // banner and log the refresh event.
        findViewById<ImageView>(R.id.iv_status_refresh).setOnClickListener {
            isCurrentRefreshing = true
            isNeedShowUpdateCount = true
            viewModel.loadData()
        }
        findViewById<RedRemindButton>(R.id.rbTransBtn).setOnClickListener {
            EventTraceReporter.logActionWithScope(
                "button_click",
                "wa_status_saver",
                "",
                ""
            ) { }
            openTransferList(this, -1)
        }
        // The flag is flipped before the toggle, so it matches the state the guide page is about
        // to take.
        findViewById<ImageView>(R.id.iv_saver_question).setOnClickListener {
            isUserClickToShowCoursePage = !isUserClickToShowCoursePage
            changeCoursePageState()
        }
        findViewById<ImageView>(R.id.iv_saver_left_button).setOnClickListener {
            finish()
        }
    }

    /**
     * Stops with a toast if the app is not installed. With permission, it opens the app using the
     * launch URL extra, or the built-in default when the extra is missing; without permission, it
     * asks for file access.
     */
    private fun onOpenWhatsAppBtnClick() {
        if (!WhatsAppHelper.isWhatsAppInstalled(this)) {
            ToastUtils.show(R.string.goose_wa_not_install)
            return
        }
        // 有权限则跳whatsapp，没权限则获取权限
        if (viewModel.isPermissionGranted()) {
            val stringExtra = intent.getStringExtra(PARAM_URL)
            val isOpenSuccess = WhatsAppHelper.openWhatsApp(
                this, stringExtra ?: "https://wa.me/status/"
            )
            if (isOpenSuccess) {
                // When the user comes back, onResume reloads the list, and the observer then shows
                // how many new files appeared.
                isNeedShowUpdateCount = true
            }
        } else {
            viewModel.requestFilePermission()
        }
    }

    /**
     * Inflates the ViewStub and wires its buttons only on the first call; later calls just make
     * the existing view visible again.
     */
    private fun showCoursePage() {
        if (courseView == null) {
            courseView = findViewById<ViewStub>(R.id.vs_course).inflate()
            findViewById<TextView>(R.id.tv_open_whats_app)?.setOnClickListener {
                EventTraceReporter.logActionWithScope(
                    "button_click",
                    "wa_status_saver",
                    "",
                    ""
                ) { }
                onOpenWhatsAppBtnClick()
            }

            // Closes only the guide when files already exist; with nothing to show behind it, the
            // activity finishes instead.
            findViewById<ImageView>(R.id.left_button)?.setOnClickListener {
                if (viewModel.hasDownloadedNames()) {
                    isUserClickToShowCoursePage = false
                    courseView?.hide()
                } else {
                    finish()
                }
            }
            // The empty listener keeps taps on the guide page from reaching the list underneath.
            findViewById<ConstraintLayout>(R.id.cl_course_root)?.setOnClickListener {
                // 消费掉点击事件
            }

            ImageLoader.getInstance().loadThumbnailView(
                WhatsAppGuideUrlsKt.getFirstGuideUrl(),
                R.drawable.bg_video_placeholder,
                findViewById<ImageView>(R.id.iv_one),
                false
            )
            ImageLoader.getInstance().loadThumbnailView(
                WhatsAppGuideUrlsKt.getSecondGuideUrl(),
                R.drawable.bg_video_placeholder,
                findViewById<ImageView>(R.id.iv_two),
                false
            )
        }
        courseView?.show()
    }

    /**
     * The toast's own button takes the same path as the guide's open button and then dismisses the
     * toast.
     */
    private fun showGoWhatsAppCustomToast() {
        goWhatsAppToast.show(R.layout.layout_go_whats_app_toast, {
            it.findViewById<AppCompatTextView>(R.id.tv_go_whats_app).setOnClickListener {
                EventTraceReporter.logActionWithScope(
                    "button_click",
                    "wa_status_saver",
                    "",
                    ""
                ) { }
                onOpenWhatsAppBtnClick()
                goWhatsAppToast.dismiss()
            }
        }, null, Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
    }

    /**
     * Skipped while the activity is being torn down.
     */
    private fun showLoading() {
        if (!isDestroying()) {
            loadingDialog.show()
        }
    }

    /**
     * Replaces any earlier banner text; hideTopUpdateCountViewRunnable hides it again after 3,000
     * ms and scrolls to the top.
     */
    private fun showTopUpdateCountView(size: Int) {
        findViewById<TextView>(R.id.tv_update_count_tips).text =
            getString(R.string.whatsapp_tips_update_new, size)
        findViewById<TextView>(R.id.tv_update_count_tips).show()
        MainThreadHelper.getMainHandler().postDelayed(hideTopUpdateCountViewRunnable, 3_000)
    }

    /**
     * Runs on every emission but logs only the first time, with the number of new items as the
     * value.
     */
    private fun statForPageDisplayIfNeed(newFileList: List<WhatsFileItem>?) {
        if (isPageDisplayStat) {
            return
        }
        EventTraceReporter.logViewWithScope(
            "page_show",
            "wa_status_saver",
            "",
            ""
        ) { newFileList?.size }
        isPageDisplayStat = true
    }

    /**
     * Logs only for emissions that follow a refresh-button tap, with the number of new items
     * found.
     */
    private fun statForRefreshIfNeed(newFileList: List<WhatsFileItem>?) {
        if (!isCurrentRefreshing) {
            return
        }
        EventTraceReporter.logActionWithScope(
            "button_click",
            "wa_status_saver",
            "",
            ""
        ) { newFileList?.size }
    }

    override fun getLayoutId() = R.layout.activity_whats_app_status

    /**
     * Passes the result to the view model, which handles the permission request flow. Any
     * throwable is sent to GaeaExceptionCatcher instead of crashing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            viewModel.handleActivityResult(requestCode, resultCode, data)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Uses the same rule as the guide's left button: back closes the guide only when files exist,
     * otherwise it leaves the screen.
     */
    override fun onBackPressed() {
        val courseViewVisible = courseView
            ?.let { it.isVisible } ?: false
        if (courseViewVisible && viewModel.hasDownloadedNames()) {
            isUserClickToShowCoursePage = false
            courseView?.hide()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * initData runs inside the same try, so an exception while setting up the observers is
     * reported and does not crash the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            initData()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Removes both pending runnables and the application-wide callbacks, so the preview screens no
     * longer get buttons bound to this destroyed activity.
     */
    override fun onDestroy() {
        try {
            super.onDestroy()
            MainThreadHelper.getMainHandler().removeCallbacks(hideTopUpdateCountViewRunnable)
            MainThreadHelper.getMainHandler().removeCallbacks(scrollListToTopRunnable)
            BaseApplication.getInstance2()
                .unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * A denied permission is ignored; a granted one triggers the first load.
     */
    override fun onGrantPermission(isGrant: Boolean) {
        if (isGrant) {
            viewModel.loadData()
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

    /**
     * Reloads on every resume; this is how files created while the user was in the other app
     * appear when they come back.
     */
    override fun onResume() {
        try {
            super.onResume()
            viewModel.loadData()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Opens the preview with the full adapter list, then registers the lifecycle callbacks once,
     * so the preview screens receive the share and save buttons.
     */
    override fun onStatusItemClick(whatsFileItem: WhatsFileItem) {
        EventTraceReporter.logActionWithScope(
            "wa_status_click",
            "wa_status_saver",
            "",
            ""
        ) { whatsFileItem.documentFile.name }
        viewModel.openFilePreview(this, whatsFileItem, whatsAppStatusAdapter.items)
        if (isRegisterActivityLifecycleCallbacks) {
            return
        }
        isRegisterActivityLifecycleCallbacks = true
        BaseApplication.getInstance2().registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

    /**
     * Cached files skip the event but are still saved.
     */
    override fun onStatusItemSave(whatsFileItem: WhatsFileItem) {
        // 只有非缓存文件的保存才需要统计
        if (!viewModel.isCachedFile(whatsFileItem.documentFile)) {
            EventTraceReporter.logActionWithScope(
                "button_click",
                "wa_status_saver",
                "",
                ""
            ) { }
        }
        saveItem(this, whatsFileItem)
    }

    override fun onStatusItemShare(whatsFileItem: WhatsFileItem) {
        EventTraceReporter.logActionWithScope(
            "button_click",
            "wa_status_saver",
            "",
            ""
        ) { }
        viewModel.shareStatusItem(this, whatsFileItem)
    }

    /**
     * Also called from the preview overlays with the preview activity, so the dialog is attached
     * to whichever screen is in front. The tag check stops a second dialog while one is already
     * open.
     */
    fun saveItem(activity: BaseActivity?, item: WhatsFileItem) {
        if (activity == null) {
            return
        }

        if (activity.supportFragmentManager.findFragmentByTag(WhatsAppFileSaveDialog::class.java.name) != null) {
            return
        }
        // The dialog receives the file size. Its callback either saves locally only, when cancel
        // is true, or saves to the chosen path, uploads and records the download entry.
        WhatsAppFileSaveDialog.getInstance(
            item.documentFile.length()
        ) { file: CloudFile?, cancel: Boolean ->
            EventTraceReporter.logActionWithScope(
                "popup_button_click",
                "wa_status_saver",
                "",
                ""
            ) { cancel }
            if (cancel) {
                viewModel.saveToLocal(item, true)
            } else {
                viewModel.saveToLocal(item, false, file?.path)
                // 网络上传
                val uriList = listOf(item.documentFile.uri)
                cloudFileViewModel.upload(activity, uriList, file?.path ?: "")
                val localUri = item.documentFile.uri.path.orEmpty()
                val filePath = file?.path
                // Makes sure exactly one PathUtils.PATH_CONNECTOR comes before the file name. For
                // example, a chosen path "Docs" becomes "Docs" + connector + "a.mp4".
                val dirPath = if (filePath != null && filePath.endsWith(PathUtils.PATH_CONNECTOR)) {
                    filePath
                } else {
                    "${file?.path}${PathUtils.PATH_CONNECTOR}"
                }
                CloudDownloadListHelper.getInstance()
                    .addFile(dirPath + File(localUri).name, localUri)
            }
        }.show(activity.supportFragmentManager, WhatsAppFileSaveDialog::class.java.name)
    }

    /**
     * start() is the entry point; it passes the launch URL that onOpenWhatsAppBtnClick reads under
     * the same extra key.
     */
    companion object {
        private const val PARAM_URL = "url"
        fun start(
            context: Context,
            url: String,
        ) {
            val intent = Intent(context, WhatsAppStatusActivity::class.java)
            intent.putExtra(PARAM_URL, url)
            context.startActivity(intent)
        }
    }

}
