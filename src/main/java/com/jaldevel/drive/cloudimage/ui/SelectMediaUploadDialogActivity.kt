/*
 * Runs a bottom-anchored screen where the user picks photos or videos from a paged four-column
 * grid and uploads them to a chosen cloud folder. Intent extras set the media type, start folder,
 * dark styling and whether to close after upload. SelectMediaViewModel holds the filter, loading
 * state, target folder and two paged lists. The header checkbox toggles the loading state, which
 * swaps the list that feeds pagingObserver. Selections made in the preview screen flow back
 * through a result receiver. The bottom button hands the chosen files to LocalMediaViewModel for
 * upload.
 */
package com.jaldevel.drive.cloudimage.ui

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.os.ResultReceiver
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.account.AccountSession
import com.jaldevel.drive.base.utils.PerformanceTracker
import com.jaldevel.drive.business.widget.MediaTypes
import com.jaldevel.drive.business.widget.SelectionAnimator
import com.jaldevel.drive.business.widget.TimelineFastScrollerObserver
import com.jaldevel.drive.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.jaldevel.drive.business.widget.paging.HeaderViewHolderFactory
import com.jaldevel.drive.business.widget.paging.PagedAdapter
import com.jaldevel.drive.business.widget.paging.PagingItem
import com.jaldevel.drive.business.widget.paging.SelectablePagingFragment
import com.jaldevel.drive.business.widget.paging.ViewHolderFactory
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudimage.domain.CloudImageQuery
import com.jaldevel.drive.cloudimage.model.Bucket
import com.jaldevel.drive.cloudimage.model.LogTag
import com.jaldevel.drive.cloudimage.model.MediaItem
import com.jaldevel.drive.cloudimage.model.TimelineDisplayViewType
import com.jaldevel.drive.cloudimage.ui.viewmodel.LocalMediaViewModel
import com.jaldevel.drive.cloudimage.ui.viewmodel.SelectMediaViewModel
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.files.ui.localfile.selectpath.SelectFolderActivity
import com.jaldevel.drive.kernel.android.util.ClockUtils
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.kernel.util.TimeUtils
import com.jaldevel.drive.ui.widget.EmptyView
import com.jaldevel.drive.util.FeatureSwitch
import com.jaldevel.drive.vip.VipManager
import com.jaldevel.drive.vip.scene.dialog.QuickUploadVipGuideDialog
import com.jaldevel.drive.vip.scene.dialog.UploadOverSizeDialog
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.os.FragmentUtils
import com.torsavio.united.core.os.ScreenUtils
import com.torsavio.united.core.util.MainThreadHandler
import com.torsavio.united.widget.ViewVisibilityUtils
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

@Tag("SelectMediaUploadDialogActivity")
internal class SelectMediaUploadDialogActivity : BaseActivity() {
    /**
     * Created on first use through the application's factory. The first access throws
     * IllegalStateException when the application is not a BaseApplication.
     */
    private val viewModel: SelectMediaViewModel by lazy {
        val activity = this
        val app = activity.application
        if (app !is BaseApplication) {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }

        ViewModelProvider(
            activity,
            ViewModelFactories.getFactory(app)
        ).get(SelectMediaViewModel::class.java)
    }

    /**
     * Shared by the fragment and by MediaItemViewHolderFactory, which reads animationDuration from
     * it.
     */
    internal val config: PagedAdapter.AdapterConfig<PagingItem> by lazy { initConfig() }

    internal val defaultDrawable: Drawable by lazy {
        resources.getDrawable(
            R.drawable.bg_default
        )
    }

    internal val whiteColor: Int by lazy {
        ContextCompat.getColor(this, android.R.color.white)
    }

    /**
     * One animator serves every media cell; cells reach it through the activity.
     */
    internal val selectedAnimalHelper = SelectionAnimator()

    /**
     * Becomes true once the first non-empty page arrives. From then on, an empty page shows the
     * empty view instead of changing the loading state.
     */
    private var isLoadFinish = false

    private val headerViewFactory: HeaderViewHolderFactory by lazy { initHeaderViewFactory() }

    /**
     * Built lazily, so the holder factories and the inflated header are created the first time the
     * fragment is touched, which initView does when adding it.
     */
    internal val selectFragment: SelectablePagingFragment<PagingItem> by lazy {
        SelectablePagingFragment(
            config = config,
            sectionItemViewFactory = initSectionItemView(),
            itemViewFactory = initDataItemView(),
            headerViewFactory = headerViewFactory,
            onItemClickListener = { item, _:View?, pos:Int ->
                // 查看图片内容
                if (item is MediaItem) {
                    // Uses the same preview path as the detail icon on each cell. Non-media rows,
                    // such as section titles, are ignored.
                    viewPicture(item.posInDataBase, pos)
                }
            },
            onItemLongClickListener = { item, view, pos: Int ->
                onLongClick(item, view, pos)
            },
            onSelectedChangeListener = {
                onSelectedChanged()
            },
            onEditModelChangeListener = { isEditModel ->
                onEditModelChanged(isEditModel)
            },
            postInitViewListener = { recyclerView ->
                TimelineFastScrollerObserver(
                    lifecycleOwner = this,
                    context = this,
                    filterLiveData = viewModel.mediaFilter,
                    recyclerView = recyclerView
                ) {
                    // The fast-scroller query uses the current loading state, false when unset,
                    // with day grouping; this matches the day-level dates shown in section titles.
                    CloudImageQuery(this).queryTimeline(
                        AccountSession.getUid() ?: "",
                        it,
                        viewModel.loadingState.value ?: false,
                        TimelineDisplayViewType.DAY
                    )
                }.refresh()

                recyclerView.takeIf { it is DragSelectRecyclerView }?.let { drodRecyclerView ->
                    dragSelectRecyclerView((drodRecyclerView as DragSelectRecyclerView))
                }
            }
        )
    }

    private var cbFilterLocal: CheckBox? = null

    /**
     * Recomputed on every selection change by checkShowBigVideoUploadFloat.
     */
    private var hasOverSizeVideo = false

    /**
     * Holds -1 when the extra is missing. The checks differ in which type they test: initData
     * treats anything other than video as image, while the empty hint and empty drawable treat
     * anything other than image as video.
     */
    private val mediaType: Int by lazy {
        intent.getIntExtra(PARAM_MEDIA_TYPE, -1)
    }

    /**
     * Defaults to true, so an upload closes the screen unless the caller passes false.
     */
    private val isCloseAfterUpload: Boolean by lazy {
        intent.getBooleanExtra(PARAM_IS_CLOSE_AFTER_UPLOAD, true)
    }

    /**
     * Only read from the intent. buildIntent never sets it, so screens started through buildIntent
     * use the light styling.
     */
    internal val isDark: Boolean by lazy {
        intent.getBooleanExtra(PARAM_IS_DARK, false)
    }

    private val emptyText: String by lazy {
        if (mediaType == MediaTypes.TYPE_IMAGE.mediaType) {
            getString(R.string.cloud_image_empty_hint)
        } else {
            getString(R.string.cloud_video_empty_hint)
        }
    }

    private val emptyDrawableResId: Int by lazy {
        if (mediaType == MediaTypes.TYPE_IMAGE.mediaType) {
            R.drawable.common_empty_img
        } else {
            R.drawable.common_empty_video
        }
    }

    /**
     * Fed by whichever paged list the loading state selects. An empty list before any data has
     * loaded sets the loading state to false, which swaps to the local list. An empty list after
     * that shows the empty view with the type's hint. A non-empty list hides the empty view, also
     * sets the state to false, marks loading finished and pushes the list into the fragment.
     */
    private val pagingObserver: Observer<PagedList<PagingItem>> by lazy {
        Observer<PagedList<PagingItem>> { data ->
            DebugLog.d("pagingObserver", "isLoadFinish = $isLoadFinish data = $data data size = ${data.size} ")
            if (data.size == 0) {
                if (isLoadFinish) {
                    ViewVisibilityUtils.show(findViewById<EmptyView>(R.id.empty_view))
                    findViewById<EmptyView>(R.id.empty_view).setLoadNoData(emptyText, emptyDrawableResId)
                } else {
                    viewModel.setLoadingState(false)
                }

            } else {
                ViewVisibilityUtils.hide(findViewById<EmptyView>(R.id.empty_view))
                viewModel.setLoadingState(false)

                isLoadFinish = true
                selectFragment.updateDataSource(data)
            }
        }
    }

    /**
     * Holds the fragment only through a weak reference and delivers results on the main thread
     * handler.
     */
    private val viewDetailResultReceiver: SelectResultReceiver by lazy {
        SelectResultReceiver(WeakReference(selectFragment), MainThreadHandler.getHandler())
    }

    /**
     * Sizes the window to the full screen width and the screen height minus 48dp, anchored at the
     * bottom. With density 3, that leaves a gap of 144 pixels. Any failure, including one in
     * super.onCreate, goes to the crash handler instead of propagating.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            window.setGravity(Gravity.BOTTOM)
            window.attributes.width = DeviceInfoUtils.getScreenWidth()
            window.attributes.height = DeviceInfoUtils.getScreenHeight() -
                (resources.displayMetrics.density * 48.0f).roundToInt()
            overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out)
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_media_upload_dialog
    }

    /**
     * Adds the fragment before touching its adapter. The adapter is reached through a safe call,
     * so setting edit mode does nothing if no adapter exists at this point. initData runs last and
     * starts the observers that feed the grid.
     */
    override fun initView() {
        initSkinMode()
        checkShowVipFloat()
        FragmentUtils.addFragment(this, selectFragment, R.id.fragmentContainer)
        selectFragment.adapter?.isEditModel = true
        // The empty view starts in the loading state until pagingObserver either hides it or shows
        // the no-data hint.
        findViewById<EmptyView>(R.id.empty_view).setLoading(R.string.loading)
        initData()

        // 选择上传目录
        findViewById<ConstraintLayout>(R.id.layout_target_path).setOnClickListener {
            StatisticsLogger.logClick("upload_page_click_change_fold")
            // Opens the folder picker at the current target folder, or at an empty CloudFile when
            // none is set. The result comes back to onActivityResult as
            // REQUEST_CHOOSE_TARGET_PATH.
            SelectFolderActivity.startActivityForResult(
                this,
                viewModel.targetFile.value ?: CloudFile(),
                101,
                REQUEST_CHOOSE_TARGET_PATH,
                ""
            )
        }

        // 选择相册
        findViewById<TextView>(R.id.tv_title).setOnClickListener {
            // Passes "-1" when no bucket is selected; onActivityResult stores that same id as a
            // null bucket.
            SelectMediaBucketDialogActivity.start(
                this,
                viewModel.mediaFilter.selectedBucket.bucketId ?: "-1",
                mediaType,
                REQUEST_CHOOSE_BUCKET,
                isDark
            )
        }

        findViewById<ImageView>(R.id.img_close).setOnClickListener {
            finish()
        }
        // 全选
        findViewById<TextView>(R.id.tv_select_tip).setOnClickListener {
            selectFragment.adapter?.selectAll()
            StatisticsLogger.logEventWithValue("click_upload_media_select_all", mediaType.toString())
        }
        findViewById<TextView>(R.id.tv_select_tip2).setOnClickListener {
            val selectedItem = selectFragment.adapter?.selectedItems
            // The upload button does nothing while the selection is empty or the adapter is
            // missing.
            if (selectedItem.isNullOrEmpty()) {
                return@setOnClickListener
            }
            preCheckForUpload(isCloseAfterUpload)
        }

        // The event name depends on the media type first and the dark flag second, so a dark image
        // screen still logs the image event.
        StatisticsLogger.logEvent(
            if (mediaType == MediaTypes.TYPE_IMAGE.mediaType) {
                "select_media_upload_image_show"
            } else if (!isDark) {
                "select_media_upload_video_show"
            } else {
                "video_tab_upload_video_show"
            }
        )
    }

    /**
     * The arrow gets explicit bounds because setCompoundDrawables draws each drawable at its set
     * bounds. In dark mode, the arrow is wrapped and tinted white, and so is the close icon. Light
     * mode uses the arrow untinted.
     */
    private fun initSkinMode() {
        val arrowDrawable = resources.getDrawable(R.drawable.mars_ic_arrrow_down)
        arrowDrawable.setBounds(0, 0, arrowDrawable.minimumWidth, arrowDrawable.minimumHeight)
        if (isDark) {
            findViewById<ConstraintLayout>(R.id.layout_upload_dialog).setBackgroundResource(R.drawable.bg_cloud_image_bottom_sheet_dark)
            findViewById<TextView>(R.id.tv_title).setTextColor(resources.getColor(R.color.white))
            val wrapDrawable = DrawableCompat.wrap(arrowDrawable)
            DrawableCompat.setTintList(wrapDrawable, ColorStateList.valueOf(Color.WHITE))
            findViewById<TextView>(R.id.tv_title).setCompoundDrawables(null, null, wrapDrawable, null)
            findViewById<ImageView>(R.id.img_close).imageTintList = ColorStateList.valueOf(Color.WHITE)
        } else {
            findViewById<ConstraintLayout>(R.id.layout_upload_dialog).setBackgroundResource(R.drawable.cloud_image_pic_selection_bottom_sheet_bg)
            findViewById<TextView>(R.id.tv_title).setTextColor(resources.getColor(R.color.secondary_text_color))
            findViewById<TextView>(R.id.tv_title).setCompoundDrawables(null, null, arrowDrawable, null)
        }
    }

    /**
     * Leaves the premium tips alone when the big-video guide is already showing or when the view
     * model says the VIP float should be shown. Otherwise it hides them.
     */
    private fun checkShowVipFloat() {
        if (findViewById<FrameLayout>(R.id.guide_container).isVisible) {
            return
        }
        if (viewModel.shouldShowVipFloat(mediaType)) {
            return
        }
        ViewVisibilityUtils.hide(findViewById<View>(R.id.premium_tips))
    }

    /**
     * 检查显示大文件上传提示条
     */
    private fun checkShowBigVideoUploadFloat() {
        if (VipManager.isVip()) {
            return
        }
        val threshold = FeatureSwitch.getBigVideoUploadThreshold()
        // True when any selected media item exceeds the feature threshold. It is computed before
        // the same-day check, so the flag stays current even while the float is suppressed.
        hasOverSizeVideo = selectFragment.adapter?.selectedItems?.firstOrNull {
            it is MediaItem && it.media.size > threshold
        } != null
        // Once the float has been closed today, going by the stored close time, it stays hidden
        // until the next day. A missing key reads as 0, which is never the current day.
        if (TimeUtils.isSameDay(AppConfig.preferences()
                .getLong("key_big_video_upload_float_closed_time_mills", 0L), ClockUtils.getTime())
        ) {
            return
        }
        if (!hasOverSizeVideo) {
            return
        }
        // Hides the premium tips before showing the guide, so only one of the two floats is
        // visible. checkShowVipFloat also backs off while the guide is visible.
        findViewById<View>(R.id.premium_tips)?.let { ViewVisibilityUtils.hide(it) }
        ViewVisibilityUtils.show(findViewById<FrameLayout>(R.id.guide_container))
    }

    /**
     * Goes straight to upload; no size or VIP dialog is shown on this path.
     */
    private fun preCheckForUpload(closeThis: Boolean) {
        upload(closeThis)
    }

    /**
     * Counts all selected items and those over the big-video threshold; for example, 10 selected
     * with 2 above it gives 10 and 2. The upload runs only when the dialog's confirm is pressed.
     */
    private fun onVideOverSize(closeThis: Boolean) {
        // 判断选中的文件的总数量和超大视频的总数量
        val threshold = FeatureSwitch.getBigVideoUploadThreshold()
        val selectTotal = selectFragment.adapter?.selectedItems?.count() ?: 0

        var overSizeTotal = 0
        selectFragment.adapter?.selectedItems?.let { selectedItems ->
            for (item in selectedItems) {
                if (item is MediaItem && item.media.size > threshold) {
                    overSizeTotal++
                }
            }
        }
        UploadOverSizeDialog.create(supportFragmentManager, selectTotal, overSizeTotal).handleConfirmUpload {
            upload(closeThis)
        }
    }

    /**
     * Picks the event ids, scene value and texts by whether the screen is for video; any other
     * media type gets the image texts. Choosing to continue in the dialog runs the upload.
     */
    private fun showVipGuideDialog(closeThis: Boolean) {
        val isVideoUpload = mediaType == MediaTypes.TYPE_VIDEO.mediaType
        val payButtonId = if (isVideoUpload) {
            "quick_upload_video_auto_back_guide_pay"
        } else {
            "quick_upload_image_auto_back_guide_pay"
        }
        val showEventId = if (isVideoUpload) {
            "quick_upload_video_auto_back_guide_show"
        } else {
            "quick_upload_image_auto_back_guide_show"
        }
        val clickEventId = if (isVideoUpload) {
            "quick_upload_video_auto_back_guide_close"
        } else {
            "quick_upload_image_auto_back_guide_close"
        }
        val vipScene = if (isVideoUpload) {
            3
        } else {
            23
        }
        QuickUploadVipGuideDialog.newInstance(
            payButtonId,
            showEventId,
            clickEventId,
            vipScene,
            getString(
                if (isVideoUpload) {
                    R.string.quick_backup_for_many_video_title
                } else {
                    R.string.fast_upload_title
                }
            ),
            if (isVideoUpload) {
                getString(R.string.quick_backup_for_many_video_tips)
            } else {
                getString(R.string.normal_upload_title)
            },
            if (isVideoUpload) {
                getString(R.string.go_on_upload)
            } else {
                getString(R.string.upload_image_back_content)
            }
        )
        {
            // 继续上传
            upload(closeThis)
        }.show(supportFragmentManager, "QuickUploadVipGuideDialog")
    }

    /**
     * Uploads only the selected items that are MediaItem, to the target folder path, or to an
     * empty path when none is set. The completion callback sets RESULT_OK, then either closes the
     * screen or reloads the grid, according to closeThis. The statistics and performance records
     * below are written once the upload call returns.
     */
    private fun upload(closeThis: Boolean) {
        // 选中的文件
        val files: List<CloudFile> = selectFragment.adapter?.selectedItems?.mapNotNull {
             (it as? MediaItem)?.media
        } ?: return
        if (files.isEmpty()) {
            return
        }

        val app = application
        if (app !is BaseApplication) {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
        // Fetched from the provider scoped to this activity, so repeated uploads reuse one
        // LocalMediaViewModel instance.
        ViewModelProvider(
            this,
            ViewModelFactories.getFactory(app)
        ).get(LocalMediaViewModel::class.java).uploadFiles(
            viewModel.targetFile.value?.path ?: "",
            files, this
        ) {
            setResult(RESULT_OK)

            if (closeThis) {
                finish()
            } else {
                selectFragment.adapter?.reload()
            }
        }
        StatisticsLogger.logClick("click_add_upload_task_pv")

        if (!isDark) {
            StatisticsLogger.logEventWithValue(
                "click_upload_media_select_upload",
                mediaType.toString()
            )
        } else {
            StatisticsLogger.logClick("video_tab_upload_video_select_video_upload_click")
        }

        PerformanceTracker.timer.record(2001)
    }

    /**
     * Ignores every result except RESULT_OK, and routes any exception to the crash handler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)

            if (resultCode != RESULT_OK) {
                return
            }

            when(requestCode) {
                REQUEST_CHOOSE_TARGET_PATH -> {
                    // A missing intent or folder leaves the target unchanged.
                    if (data == null) {
                        return
                    }
                    val file = data.getParcelableExtra<CloudFile>("SELECT_PATH")
                    if (file == null) {
                        return
                    }
                    viewModel.setTargetPath(file)
                }
                REQUEST_CHOOSE_BUCKET -> {
                    // The title shows the bucket name. The grid reloads only when the bucket id
                    // differs from the current one, with a null current id compared as "-1". The
                    // reload runs before the filter changes, and an id of "-1" is stored as a null
                    // bucket id.
                    val bucket = data?.getParcelableExtra<Parcelable>(
                        "param_selected_bucket_result"
                    ) as? Bucket ?: return
                    findViewById<TextView>(R.id.tv_title).text = bucket.name

                    if ((viewModel.mediaFilter.selectedBucket.bucketId ?: "-1") != bucket.id) {
                        selectFragment.adapter?.reload()
                    }

                    viewModel.mediaFilter.setBucketId(if (bucket.id != "-1") bucket.id else null)
                }
                REQUEST_VIEW_PICTURE -> {
                    // Returning from the preview with RESULT_OK uploads the current selection and
                    // keeps this screen open.
                    preCheckForUpload(false)
                }
            }
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    /**
     * Sets the title and filter type from mediaType. Whenever the loading state changes, it swaps
     * the paged list observers: true observes the cloud list and false the local one. The other
     * list is removed first, so pagingObserver has only one source.
     */
    private fun initData() {
        if (mediaType == MediaTypes.TYPE_VIDEO.mediaType) {
            findViewById<TextView>(R.id.tv_title).text = getString(R.string.dropdown_box_video)
            viewModel.mediaFilter.setMediaType(MediaTypes.TYPE_VIDEO)
        } else {
            findViewById<TextView>(R.id.tv_title).text = getString(R.string.dropdown_box_picture)
            viewModel.mediaFilter.setMediaType(MediaTypes.TYPE_IMAGE)
        }

        viewModel.loadingState.observe(this) { loadCloud ->
            if (loadCloud) {
                viewModel.localPagedList.removeObserver(pagingObserver)
                viewModel.cloudPagedList.observe(this, pagingObserver)
            } else {
                viewModel.cloudPagedList.removeObserver(pagingObserver)
                viewModel.localPagedList.observe(this, pagingObserver)
            }
        }

        // The progress bar stays visible until the target folder LiveData first emits.
        ViewVisibilityUtils.show(findViewById<ProgressBar>(R.id.upload_progress))
        viewModel.setTargetPath(intent.getParcelableExtra<CloudFile>(PARAM_TARGET_PATH_FILE))
        viewModel.targetFile.observe(lifecycleOwner) {
            ViewVisibilityUtils.hide(findViewById<ProgressBar>(R.id.upload_progress))
            // A blank path or "/" shows the root label, one special path gets its own label, and
            // any other path is shown as it is.
            if (it?.path.isNullOrBlank() || it?.path == "/") {
                findViewById<TextView>(R.id.tv_target_path).text = getString(R.string.cloud_image_root_path_name)
            } else if (it?.path == "/_pcs_.safebox") {
                findViewById<TextView>(R.id.tv_target_path).text =
                    getString(R.string.cloud_image_fast_box_path_name)
            } else {
                findViewById<TextView>(R.id.tv_target_path).text = it?.path
            }
        }
    }

    /**
     * Four columns with a 1dp gap and 500 items per page. Cell width is the screen width minus
     * three gaps, divided by four with integer division: a 1080px screen at density 3 gives (1080
     * - 9) / 4 = 267px.
     */
    private fun initConfig(): PagedAdapter.AdapterConfig<PagingItem> {
        return PagedAdapter.AdapterConfig(
            context = this,
            logTag = LogTag.createTag("SelectMediaUploadDialogActivity"),
            itemSpaceDirect = (resources.displayMetrics.density * 1.0f).roundToInt(),
            isEditModel = true,
            spanSize = 4,
            pageSize = 500,
            dataItemWidth = (ScreenUtils.getScreenWidth(this) -
                (resources.displayMetrics.density * 1.0f).roundToInt() * 3) / 4
        )
    }

    /**
     * 浏览图片
     *
     * @param posInDataBase 数据库中的位置
     * @param positionInPagedList 在分页列表中的位置
     */
    internal fun viewPicture(posInDataBase: Int, positionInPagedList: Int) {
        // Passes the whole loaded snapshot, minus non-media rows, together with the local URLs of
        // the selected items. The preview reports selection changes back through
        // viewDetailResultReceiver, and it is opened with REQUEST_VIEW_PICTURE as its request
        // code.
        val list =
            selectFragment.adapter?.currentList?.snapshot()
                ?.mapNotNull { (it as? MediaItem)?.media } ?: emptyList()
        val selectedMediaUris = java.util.ArrayList(
            selectFragment.adapter?.selectedItems?.mapNotNull { (it as? MediaItem)?.media }
                ?.map { it.localUrl } ?: emptyList()
        )
        SelectedMediaStore.openPreview(
            this,
            java.util.ArrayList(list),
            selectedMediaUris,
            posInDataBase,
            REQUEST_VIEW_PICTURE,
            viewDetailResultReceiver
        )
    }

    /**
     * 初始化分隔标题ViewHolder工厂
     *
     * @return ViewHolder工厂
     */
    private fun initSectionItemView(): ViewHolderFactory {
        // Section titles use DateViewHolder, which looks up the checkbox and date views once per
        // created holder.
        return object : ViewHolderFactory {
            override val viewType: Int
                get() = R.layout.cloud_image_section_title_item

            override fun createViewHolder(itemView: View): PagedAdapter.ItemViewHolder {
                val imgCheckBox = itemView.findViewById<ImageView>(R.id.img_checkbox)
                val dateText = itemView.findViewById<TextView>(R.id.tv_date)
                return DateViewHolder(
                    itemView,
                    this@SelectMediaUploadDialogActivity,
                    dateText,
                    imgCheckBox
                )
            }
        }
    }

    /**
     * 初始化内容ViewHolder工厂
     *
     * @return ViewHolder工厂
     */
    private fun initDataItemView(): ViewHolderFactory {
        return MediaItemViewHolderFactory(this)
    }

    private fun initHeaderViewFactory(): HeaderViewHolderFactory {
        // The header is inflated once here and handed to SelectHeaderViewHolderFactory, which
        // reuses it. Its text colour follows the dark flag.
        val headerView = LayoutInflater.from(this).inflate(R.layout.layout_select_upload_head, null)
        cbFilterLocal = headerView.findViewById(R.id.cb_filter_local)

        val titleTextColor = if (isDark) R.color.white else R.color.color_CCCCCC
        headerView.findViewById<TextView>(R.id.tv_show_local).setTextColor(resources.getColor(titleTextColor))
        // Toggling reloads the grid and sets the loading state to the checked value, so checked
        // observes the cloud list and unchecked observes the local list.
        cbFilterLocal?.setOnCheckedChangeListener { buttonView, isChecked ->
            selectFragment.adapter?.reload()
            viewModel.setLoadingState(isChecked)
        }
        return SelectHeaderViewHolderFactory(headerView)
    }

    /**
     * 选中数据改变事件
     */
    fun onSelectedChanged() {
        // The upload button shows the count in brackets up to 999: 5 selected gives "(5)", 1200
        // gives "(999+)", and zero shows the plain label. The other button switches between clear
        // and select all, and the big-video float is rechecked on each change.
        val selectSize = selectFragment.adapter?.selectedItems?.size ?: 0
        if (selectSize <= 0) {
            findViewById<TextView>(R.id.tv_select_tip2).text =
                getString(R.string.access_absolutely)
        } else if (selectSize <= 999) {
            findViewById<TextView>(R.id.tv_select_tip2).text =
                getString(R.string.access_absolutely) + "(" + selectSize + ")"
        } else {
            findViewById<TextView>(R.id.tv_select_tip2).text =
                getString(R.string.access_absolutely) + "(999+)"
        }

        if (selectFragment.adapter?.isSelectedAll() == true) {
            findViewById<TextView>(R.id.tv_select_tip).text = getString(R.string.clear_selected)
        }  else {
            findViewById<TextView>(R.id.tv_select_tip).text = getString(R.string.access_all)
        }
        checkShowBigVideoUploadFloat()
    }

    fun onEditModelChanged(isEditModel: Boolean) {
        "onEditModelChanged".d()
    }

    /**
     * Plays the slide-out animation on every finish, including the one after an upload.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.bottom_out, R.anim.anim_none)
    }

    /**
     * Turns pull-to-refresh off for this grid. While dragging, push loading is off, and only rows
     * whose view type is 2 are selected, after their adapter position is mapped to a data
     * position. The end callback turns push loading back on.
     */
    private fun dragSelectRecyclerView(
        recyclerView: DragSelectRecyclerView
    ) {
        // 禁用下拉刷新
        selectFragment.pullRefreshLayout.enablePullEvent(false)
        // 支持拖动选中
        recyclerView.initDragSelect(
            { position:Int, isSelected:Boolean ->
                // 拖选过程中禁用上拉加载
                selectFragment.pullRefreshLayout.enablePushEvent(false)
                val adapter = selectFragment.adapter ?: return@initDragSelect
                // 只有数据项可以被拖选
                if (adapter.getItemViewType(position) != 2) {
                    return@initDragSelect
                }
                selectFragment.adapter?.setSelected(selectFragment.adapter?.toDataPosition(position) ?: 0, isSelected)
            },
            { _: Int, _: Int, _: Boolean ->
                // 拖选结束后恢复上拉加载
                selectFragment.pullRefreshLayout.enablePushEvent(true)
            },
            config.spanSize
        )
    }

    /**
     * A long press starts a drag selection at the item's selection position, falling back to 0
     * when the adapter is missing.
     */
    private fun onLongClick(item: PagingItem, view: View, pos: Int) {
        // 开始拖动选中
        selectFragment.recyclerView.dragToStartSelect(true, selectFragment.adapter?.toSelectionPosition(pos) ?: 0)
    }

    /**
     * Exceptions from the base call go to the crash handler; onPostResume below uses the same
     * guard.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    companion object {
        private const val REQUEST_CHOOSE_BUCKET = 101
        private const val REQUEST_CHOOSE_TARGET_PATH = 100
        private const val REQUEST_VIEW_PICTURE = 102

        private const val PARAM_TARGET_PATH_FILE = "param_target_path_file"
        private const val PARAM_MEDIA_TYPE = "param_media_type"
        private const val PARAM_IS_CLOSE_AFTER_UPLOAD = "param_is_close_after_upload"
        private const val PARAM_IS_DARK = "param_is_dark"

        /**
         * Always requests the image type and never sets the dark flag, so only the target folder
         * and the close behaviour vary.
         */
        fun buildIntent(context: Context, file: CloudFile?, isCloseAfterUpload: Boolean = true): Intent {
            return Intent(context, SelectMediaUploadDialogActivity::class.java)
                .putExtra(PARAM_MEDIA_TYPE, MediaTypes.TYPE_IMAGE.mediaType)
                .putExtra(PARAM_TARGET_PATH_FILE, file)
                .putExtra(PARAM_IS_CLOSE_AFTER_UPLOAD, isCloseAfterUpload)
        }

        fun start(
            context: Context, file: CloudFile?
        ) {
            // Starts with the default behaviour of closing after upload.
            context.startActivity(buildIntent(context, file))
        }
    }

    /**
     * Maps preview results back to the selection. It finds the first loaded media item whose local
     * URL matches; code 800 then selects it and 801 deselects it. A released fragment, a missing
     * URL, no match or any other code changes nothing.
     */
    class SelectResultReceiver constructor(
        private val selectFragmentRef: WeakReference<SelectablePagingFragment<PagingItem>?>,
        handler: Handler
    ) : ResultReceiver(handler) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            val selectFragment = selectFragmentRef.get() ?: return
            val fileLocalUrl = resultData?.getString("key_file_local_url") ?: return
            val pos = selectFragment.adapter?.currentList?.snapshot()?.indexOfFirst {
                val mediaItem = (it as? MediaItem) ?: return@indexOfFirst false
                mediaItem.media.localUrl == fileLocalUrl
            } ?: -1
            if (pos < 0) {
                return
            }

            when (resultCode) {
                800 -> {
                    selectFragment.adapter?.setSelected(pos, true)
                }
                801 -> {
                    selectFragment.adapter?.setSelected(pos, false)
                }
            }
        }
    }
}
