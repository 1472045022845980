/*
 * Shows a bottom-anchored picker for local photos or videos, grouped by day in a paged grid, and
 * queues the chosen items for upload to a cloud folder. Lazily built config, header, section and
 * data view factories are passed into a SelectablePagingFragment, and its callbacks drive the
 * upload and select-all labels, previews, long-press drag selection and the fast scroller.
 * SelectMediaUploadDialogViewModel holds the load parameters, the not-uploaded filter state and
 * the target folder; their LiveData feed one shared paging observer and the folder label. Folder
 * picking, bucket picking and the detail preview report back through onActivityResult with request
 * codes 100, 101 and 102, and the preview also sends per-item selection changes through a
 * ResultReceiver. Upload hands the selected CloudFiles to LocalMediaListViewModel, then either
 * closes the screen or clears the selection.
 */
package com.cyviren.compass.cloudimage.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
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
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.system.TimeProvider
import com.jaldevel.drive.kernel.util.TimeUtil
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.os.FragmentUtils
import com.torsavio.united.core.os.ScreenUtils
import com.torsavio.united.core.util.time.TimeUtils
import com.torsavio.united.core.util.mainthread.MainHandlerHolder
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.torsavio.united.widget.visible
import com.torsavio.united.widget.showIf
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.imageloader.ImageViewLoader
import com.cyviren.compass.base.utils.MessageDispatcher.ActionTracker
import com.cyviren.compass.business.widget.MediaTypes
import com.cyviren.compass.business.widget.TimelineFastScrollerObserver
import com.cyviren.compass.business.widget.TimelineFilter
import com.cyviren.compass.business.widget.TimelineSelectedAnimalHelper
import com.cyviren.compass.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.cyviren.compass.business.widget.dragselect.singledragselect.setDragSelectTag
import com.cyviren.compass.business.widget.paging.HeaderViewHolderFactory
import com.cyviren.compass.business.widget.paging.PagingItem
import com.cyviren.compass.business.widget.paging.SelectablePagingAdapter.SelectableViewHolder
import com.cyviren.compass.business.widget.paging.SelectablePagingAdapter.SelectionConfig
import com.cyviren.compass.business.widget.paging.SelectablePagingFragment
import com.cyviren.compass.business.widget.paging.SelectedStatus
import com.cyviren.compass.business.widget.paging.TimelineUniversalItemView
import com.cyviren.compass.business.widget.paging.ViewHolderFactory
import com.cyviren.compass.business.widget.recyclerview.dragselect.ItemTagListener
import com.cyviren.compass.cloudimage.domain.TimelineRepository
import com.cyviren.compass.cloudimage.model.Bucket
import com.cyviren.compass.cloudimage.model.TimelineDiffConfig
import com.cyviren.compass.cloudimage.model.TimelineDisplayViewType
import com.cyviren.compass.cloudimage.model.TimelineMediaItem
import com.cyviren.compass.cloudimage.model.TimelineSection
import com.cyviren.compass.cloudimage.ui.viewmodel.LocalMediaListViewModel
import com.cyviren.compass.cloudimage.ui.viewmodel.SelectMediaUploadDialogViewModel
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.cloudfile.FileCategory
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.vip.guide.isVipUser
import com.cyviren.compass.vip.scene.dialog.QuickUploadVipGuideDialog
import com.cyviren.compass.vip.scene.dialog.showBigVideoUploadGuideDialog
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

@Tag("SelectMediaUploadDialogActivity")
class SelectMediaUploadDialogActivity : BaseActivity() {

    /**
     * Intent extra keys, written by createIntent and read back by the lazy fields below.
     */
    companion object {
        private const val PARAM_MEDIA_TYPE = "param_media_type"
        private const val PARAM_TARGET_PATH_FILE = "param_target_path_file"
        private const val PARAM_IS_CLOSE_AFTER_UPLOAD = "param_is_close_after_upload"
        private const val PARAM_IS_DARK = "param_is_dark"

        /**
         * @param targetPathFile 选中上传的目标路径，null = 默认路径
         */
        fun start(context: Context, targetPathFile: CloudFile?) {
            // Delegates to createIntent, so isCloseAfterUpload keeps its default of true and the
            // screen finishes once the upload completes.
            val intent = createIntent(context, targetPathFile)
            context.startActivity(intent)
        }

        /**
         * The media type extra is always the image type here. isCloseAfterUpload chooses between
         * finishing the activity and only clearing the selection when an upload completes.
         */
        fun createIntent(
            context: Context,
            targetPathFile: CloudFile?,
            isCloseAfterUpload: Boolean = true
        ): Intent = Intent(
            context,
            SelectMediaUploadDialogActivity::class.java
        ).putExtra(PARAM_MEDIA_TYPE, MediaTypes.TYPE_IMAGE.mediaType)
            .putExtra(PARAM_TARGET_PATH_FILE, targetPathFile)
            .putExtra(PARAM_IS_CLOSE_AFTER_UPLOAD, isCloseAfterUpload)
    }

    /**
     * Resolved once through the application's AppViewModelFactory. If the application is not a
     * BaseApplication, the first access throws IllegalStateException instead of building a view
     * model without that factory.
     */
    private val viewModel: SelectMediaUploadDialogViewModel by lazy {
        val curApplication = application
        if (curApplication is BaseApplication) {
            ViewModelProvider(
                this, AppViewModelFactory.getInstance(curApplication)
            )[SelectMediaUploadDialogViewModel::class.java]
        } else {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
    }

    /**
     * Built on first use by initConfig. Drag selection, the data cells and the selection animation
     * all read spanSize and itemViewHeight from this single instance.
     */
    private val config: SelectionConfig<PagingItem> by lazy {
        initConfig()
    }

    /**
     * Placeholder image for paging slots whose item is still null; see the null branch of the data
     * holder's bind.
     */
    private val defaultDrawable: Drawable by lazy {
        resources.getDrawable(R.color.ic_default_image)
    }
    private val whiteColor: Int by lazy {
        ContextCompat.getColor(this, android.R.color.white)
    }
    /**
     * Shared by every data cell to animate the change between selected and unselected.
     */
    private val selectedAnimalHelper = TimelineSelectedAnimalHelper()

    /**
     * Lazy because initHeaderViewFactory inflates the header and assigns cbFilterLocal as a side
     * effect. The first access happens when selectFragment is constructed.
     */
    private val headerViewFactory: HeaderViewHolderFactory by lazy {
        initHeaderViewFactory()
    }

    /**
     * The fragment owns the adapter, the recycler view and the pull layout; this activity only
     * supplies factories and callbacks. It is first touched in initView, where it is placed into
     * fl_container.
     */
    private val selectFragment: SelectablePagingFragment<PagingItem> by lazy {
        SelectablePagingFragment(
            config = config,
            sectionViewFactory = initSectionItemView(),
            dataViewFactory = initDataItemView(),
            headerViewFactory = headerViewFactory,
            onPreviewClick = { item, _, position ->
                if (item is TimelineMediaItem) {
                    // Only media items open the preview; a tap on a section row does nothing.
                    viewPicture(item.offset, position)
                }
            },
            onLongClick = { item, view, position ->
                onLongClick(item, view, position)
            },
            onSelectedChanged = {
                onSelectedChanged()
            },
            onEditModelChanged = { isEditModel ->
                onEditModelChanged(isEditModel)
            },
            onViewCreated = fun(recyclerView: RecyclerView) {
                // Fast-scroller sections come from the local repository using the current load
                // filter, the not-uploaded flag (false while still unset) and day grouping, so
                // they line up with the grid being shown.
                TimelineFastScrollerObserver(
                    this,
                    this,
                    viewModel.loadParams,
                    recyclerView,
                ) { filter: TimelineFilter ->
                    TimelineRepository(this).getFastScrollerSectionFromLocal(
                        Account.instance.accessToken.orEmpty(),
                        filter,
                        viewModel.notUploadFilterState.value ?: false,
                        TimelineDisplayViewType.DAY,
                    )
                }.refresh()

                // Drag selection is wired only when the fragment's list is the drag-capable
                // recycler view subtype.
                if (recyclerView is DragSelectRecyclerView) {
                    dragSelectRecyclerView(recyclerView)
                }
            },
        )
    }

    /**
     * Falls back to -1 when the extra is missing. In that case initData loads images, because it
     * checks only for the video type.
     */
    private val mediaType: Int by lazy {
        intent.getIntExtra(PARAM_MEDIA_TYPE, -1)
    }
    /**
     * Defaults to true, the same default that createIntent uses.
     */
    private val isCloseAfterUpload: Boolean by lazy {
        intent.getBooleanExtra(PARAM_IS_CLOSE_AFTER_UPLOAD, true)
    }
    /**
     * False unless the extra is present. It selects the dark background and tints, the header and
     * section text colours, and which statistics events are reported.
     */
    private val isDark: Boolean by lazy {
        intent.getBooleanExtra(PARAM_IS_DARK, false)
    }
    /**
     * Chosen once from mediaType: the image type gets the image text, and every other value gets
     * the video text.
     */
    private val emptyText by lazy {
        if (mediaType == MediaTypes.TYPE_IMAGE.mediaType) {
            getString(R.string.cloud_image_empty_no_image)
        } else {
            getString(R.string.cloud_image_empty_no_video)
        }
    }
    private val emptyDrawableResId by lazy {
        if (mediaType == MediaTypes.TYPE_IMAGE.mediaType) {
            R.drawable.empty_folder_img
        } else {
            R.drawable.empty_folder_video
        }
    }

    /**
     * The header's not-uploaded checkbox. It stays null until the header factory has been built.
     */
    private var cbFilterLocal: CheckBox? = null

    /**
     * Recomputed by checkShowBigVideoUploadFloat on every selection change. It is true when any
     * selected media item is larger than the device's big-video size limit.
     */
    private var hasOverSizeVideo = false

    /**
     * Anchors the window to the bottom at full device width and 48 dp short of full height. For
     * example, a height of 2400 px at density 2.75 gives 2400 - 132 = 2268 px.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setGravity(Gravity.BOTTOM)
        window.attributes?.width = DeviceInfoUtils.getWidth()
        window.attributes?.height =
            DeviceInfoUtils.getHeight() - (48 * resources.displayMetrics.density).roundToInt()
        // Slide-up enter animation, paired with the slide-down exit animation in finish.
        overridePendingTransition(R.anim.activity_bottom_enter_anim, R.anim.activity_no_anim)
    }

    override fun getLayoutId(): Int {
        return R.layout.cloud_image_activity_select_media_upload_dialog
    }

    /**
     * Setup order: apply the skin and VIP tip, attach the fragment, switch its adapter to
     * multi-select, show loading, then start the data observers and wire the buttons.
     */
    override fun initView() {
        initSkinMode()
        checkShowVipFloat()
        // This is the first access to selectFragment, so config, the header factory and
        // cbFilterLocal are created here.
        FragmentUtils.replaceFragment(this, selectFragment, R.id.fl_container)
        selectFragment.adapter?.setMultiSelected(true)
        // The loading state stays until pagingObserver either hides the empty view or replaces it
        // with the no-data message.
        findViewById<EmptyView>(R.id.empty_view).setLoading(R.string.loading)
        initData()
        findViewById<ConstraintLayout>(R.id.cs_upload_to).setOnClickListener {
            StatisticsReporter.report("upload_page_click_change_fold")
            // Passes the current target folder to the picker, or an empty CloudFile before the
            // LiveData has a value. The chosen folder returns under request code 100 as the
            // "SELECT_PATH" extra.
            SelectFolderActivity.startActivityForResult(
                this,
                viewModel.uploadCloudFileLiveData.value ?: CloudFile(),
                101,
                100,
                ""
            )
        }
        findViewById<TextView>(R.id.tv_select_bucket).setOnClickListener {
            // The current bucket id is sent as "-1" when no bucket filter is set. The chosen
            // bucket returns under request code 101.
            SelectMediaBucketDialogActivity.Companion.start(
                this,
                viewModel.loadParams.filter.bucketId ?: "-1",
                mediaType,
                101,
                isDark
            )
        }
        findViewById<ImageView>(R.id.img_close).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_select_all).setOnClickListener {
            // The new selection reaches the upload and select-all labels through
            // onSelectedChanged.
            selectFragment.adapter?.toggleSelectAll()
            StatisticsReporter.reportWithValue(
                "click_upload_media_select_all", mediaType.toString()
            )
        }
        // Sets the initial enabled state from the current selection count, which is 0 when the
        // adapter is still null. After that, onSelectedChanged keeps the button in step.
        val selectedItems = selectFragment.adapter?.selectedItems?.size ?: 0
        findViewById<TextView>(R.id.tv_upload).setEnabled(selectedItems > 0)
        findViewById<TextView>(R.id.tv_upload).setOnClickListener {
            val selectedItems = selectFragment.adapter?.selectedItems
            // Ignores taps while nothing is selected. upload also returns early when no selected
            // item is a media item.
            if (!selectedItems.isNullOrEmpty()) {
                preCheckForUpload(isCloseAfterUpload)
            }
        }

        // Image pickers report one show event; video pickers report one of two events, depending
        // on isDark.
        val reportEvent = if (mediaType == MediaTypes.TYPE_IMAGE.mediaType) {
            "select_media_upload_image_show"
        } else if (!isDark) {
            "select_media_upload_video_show"
        } else {
            "video_tab_upload_video_show"
        }
        StatisticsReporter.reportShow(reportEvent)
    }

    /**
     * premium_tips stays as laid out when the guide container is already visible, or when the view
     * model says quick upload should be offered for this media type. In every other case it is
     * hidden.
     */
    private fun checkShowVipFloat() {
        if (findViewById<FrameLayout>(R.id.guide_container).isVisible) {
            return
        }
        if (viewModel.shouldShowQuickUpload(mediaType)) {
            return
        }
        findViewById<View>(R.id.premium_tips).hide()
    }

    private fun initSkinMode() {
        // Bounds are set by hand because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, draws nothing for a drawable without bounds.
        val navigationIcon = resources.getDrawable(R.drawable.popup_menu_icon_arrow_down)
        navigationIcon.setBounds(
            0, 0, navigationIcon.minimumWidth, navigationIcon.minimumHeight
        )
        if (isDark) {
            findViewById<ConstraintLayout>(R.id.clContentView)
                .setBackgroundResource(R.drawable.shape_rect_rt10_09162e)
            findViewById<TextView>(R.id.tv_select_bucket)
                .setTextColor(resources.getColor(R.color.white))
            // The arrow is wrapped with DrawableCompat so a white tint list can be applied to it
            // for the dark skin.
            val wrappedDrawable = DrawableCompat.wrap(navigationIcon)
            DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(Color.WHITE))

            findViewById<TextView>(R.id.tv_select_bucket).setCompoundDrawables(
                null, null, wrappedDrawable, null
            )

            findViewById<ImageView>(R.id.img_close).imageTintList =
                ColorStateList.valueOf(Color.WHITE)
        } else {
            findViewById<ConstraintLayout>(R.id.clContentView)
                .setBackgroundResource(R.drawable.background_radius_10_top_white)
            findViewById<TextView>(R.id.tv_select_bucket)
                .setTextColor(resources.getColor(R.color.black))
            findViewById<TextView>(R.id.tv_select_bucket).setCompoundDrawables(
                null, null, navigationIcon, null
            )
        }
    }

    private fun initData() {
        // The bucket label and the loadParams media type are set before the observers below start,
        // so the first page loads with the right type.
        if (mediaType == MediaTypes.TYPE_VIDEO.mediaType) {
            findViewById<TextView>(R.id.tv_select_bucket).text =
                getString(R.string.cloud_image_select_bucket_video)
            viewModel.loadParams.setMediaType(MediaTypes.TYPE_VIDEO)
        } else {
            findViewById<TextView>(R.id.tv_select_bucket).text =
                getString(R.string.cloud_image_select_bucket_image)
            viewModel.loadParams.setMediaType(MediaTypes.TYPE_IMAGE)
        }
        // Each change of the filter moves the single pagingObserver from one paged LiveData to the
        // other, so only one source feeds the fragment at a time. Removing an observer that is not
        // registered has no effect.
        val not = viewModel.notUploadFilterState
        not.observe(this) {
            if (it) {
                viewModel.getLocalMediaList().removeObserver(pagingObserver)
                viewModel.getNotUploadMediaList().observe(this, pagingObserver)
            } else {
                viewModel.getNotUploadMediaList().removeObserver(pagingObserver)
                viewModel.getLocalMediaList().observe(this, pagingObserver)
            }
        }

        // The progress bar stays until the target-folder LiveData first emits.
        findViewById<ProgressBar>(R.id.upload_progress).show()
        // A missing or null extra means the default upload path.
        viewModel.updateUploadDir(intent.getParcelableExtra(PARAM_TARGET_PATH_FILE))
        viewModel.uploadCloudFileLiveData.observe(lifecycleOwner) {
            findViewById<ProgressBar>(R.id.upload_progress).hide()
            // A blank path or "/" shows the default-folder label, the safe-box path shows its own
            // label, and any other path is shown as written.
            if (it?.path.isNullOrBlank() || it?.path == "/") {
                findViewById<TextView>(R.id.tv_upload_to_dir).text =
                    getString(R.string.cloud_image_select_media_upload_to_default)
            } else if (it?.path == "/_pcs_.safebox") {
                findViewById<TextView>(R.id.tv_upload_to_dir).text =
                    getString(R.string.cloud_image_select_upload_to_safe_box_dir)
            } else {
                findViewById<TextView>(R.id.tv_upload_to_dir).text = it?.path
            }
        }
    }

    /**
     * One observer serves both paged sources. An empty page that arrives before any non-empty one
     * turns an active not-uploaded filter off, so the full list is loaded instead. Otherwise an
     * empty list brings up the empty view.
     */
    private val pagingObserver = Observer<PagedList<PagingItem>> { data ->
        "isLoadFinish = $isLoadFinish data = $data data size = ${data?.size} ".d()
        if (data?.size == 0) {
            // Example: the filter is on, and the first page is empty while isLoadFinish is still
            // false. The filter is turned off, so the full list loads instead. Once a non-empty
            // page has arrived, a later empty page shows the empty view even with the filter on.
            if (isLoadFinish || viewModel.notUploadFilterState.value != true) {
                findViewById<EmptyView>(R.id.empty_view).show()
                findViewById<EmptyView>(R.id.empty_view).setLoadNoData(
                    emptyText,
                    emptyDrawableResId
                )
            } else {
                viewModel.setNotUploadFilter(false)
            }
        } else {
            findViewById<EmptyView>(R.id.empty_view).hide()
            // Writes the current filter value back to the view model, using false when it is
            // unset.
            viewModel.setNotUploadFilter(viewModel.notUploadFilterState.value ?: false)
            // Records that data has been seen, so later empty pages show the empty view instead of
            // clearing the filter.
            isLoadFinish = true
            selectFragment.updateDataSource(data)
        }
    }

    /**
     * Declared after pagingObserver, but read only when the observer runs, which is after
     * construction. It has its initial value by then.
     */
    private var isLoadFinish = false


    private fun dragSelectRecyclerView(recyclerView: DragSelectRecyclerView) {
        // Pull-to-refresh is off for the whole screen. Push is turned off while a drag runs and
        // back on in the second callback, so dragging does not trigger a load-more gesture.
        selectFragment.pullRefreshLayout.enablePullEvent(false)
        recyclerView.initDragSelect(
            { i, select ->
                selectFragment.pullRefreshLayout.enablePushEvent(false)
                val adapter = selectFragment.adapter ?: return@initDragSelect
                // only data rows take part in drag selection
                if (adapter.getItemViewType(i) != 2) {
                    return@initDragSelect
                }

                // The drag reports adapter positions, which include the header and section rows.
                // setItemSelected takes the data position, so the index is converted first.
                val dataPosition = adapter.toDataPosition(i)
                adapter.setItemSelected(dataPosition, select)
            },
            { _, _, _ ->
                selectFragment.pullRefreshLayout.enablePushEvent(true)
            },
            config.spanSize
        )
    }

    /**
     * Example: at density 3 on a 1080 px wide screen, the divider is 3 px and the cell height is
     * (1080 - 3*3) / 4 = 267 px, using integer division over the three dividers between four
     * columns. Up to 500 items can be selected.
     */
    private fun initConfig(): SelectionConfig<PagingItem> {
        val density = resources.displayMetrics.density * 1
        return SelectionConfig(
            context = this,
            diffConfig = TimelineDiffConfig.createDiffConfig("SelectMediaUploadDialogActivity"),
            itemDividerWidth = density.roundToInt(),
            multiSelected = true,
            spanSize = 4,
            maxSelectedCount = 500,
            itemViewHeight = (ScreenUtils.getScreenWidth(this) - density.roundToInt() * 3) / 4
        )
    }

    /**
     * 初始化普通的数据项（不是date和header）
     */
    private fun initDataItemView(): ViewHolderFactory {
        // viewType is the layout resource id, which the fragment also uses to tell these holders
        // apart.
        return object : ViewHolderFactory {
            override val viewType: Int get() {
                return R.layout.item_universal_timeline_data
            }

            override fun createViewHolder(itemView: View): SelectableViewHolder {
                return object : SelectableViewHolder(itemView) {
                    /**
                     * Cached for the placeholder branch of bind. bindItem looks the view up again
                     * from the itemView it is given.
                     */
                    private val timelineItemView =
                        itemView.findViewById<TimelineUniversalItemView>(R.id.itemView)

                    fun bindItem(
                        itemView: View,
                        position: Int,
                        item: PagingItem?,
                        selected: Boolean,
                        selectedStatus: SelectedStatus
                    ) {
                        val timelineView = itemView.findViewById<TimelineUniversalItemView>(R.id.itemView)
                        // Anything that is not a TimelineMediaItem leaves the cell unchanged.
                        val timelineItem = item as? TimelineMediaItem
                        if (timelineItem != null) {
                            val cloudFile = timelineItem.media
                            val isGIF = FileType.isSimpleGif(cloudFile.path)
                            timelineView.imgThumbnail?.let {
                                it.show()
                                val data = cloudFile.path
                                // localPath tells the loader whether the path refers to a local
                                // file.
                                ImageViewLoader.load(
                                    it,
                                    this@SelectMediaUploadDialogActivity,
                                    data,
                                    localPath = cloudFile.isLocalFile()
                                )
                            }
                            timelineView.imgViewDetail?.show()
                            timelineView.tvDuration?.let {
                                // The duration shows only for video-category files with a positive
                                // duration. The text and colour are set either way.
                                it.showIf(
                                    cloudFile.category == FileCategory.VIDEO.ordinal &&
                                            cloudFile.duration > 0
                                )
                                it.text = TimeUtils.formatDuration(cloudFile.duration, false)
                                it.setTextColor(whiteColor)
                            }
                            // The detail icon opens the same preview as the fragment's preview
                            // click, at this item's offset.
                            timelineView.imgViewDetail?.setOnClickListener {
                                viewPicture(
                                    timelineItem.offset,
                                    position
                                )
                            }

                            timelineView.tvGif?.showIf(isGIF)
                            // Passes both the selected flag and the status, with the cell height
                            // from config, so the helper can set the check mark and the
                            // thumbnail's selected look together.
                            selectedAnimalHelper.updateSelection(
                                selected,
                                selectedStatus.isSelected(),
                                itemView,
                                timelineView.imgSelectedStatusView,
                                timelineView.imgThumbnail,
                                config.itemViewHeight,
                                0.04f
                            )

                            // Tags the cell with its adapter position, or 0 without an adapter, so
                            // the drag-select recycler view can map a touched cell back to a row.
                            itemView.setDragSelectTag(
                                ItemTagListener(
                                    itemView,
                                    selectFragment.adapter?.toAdapterPosition(position) ?: 0
                                )
                            )
                        }
                    }

                    override fun bind(
                        position: Int,
                        item: PagingItem?,
                        selected: Boolean,
                        selectedStatus: SelectedStatus
                    ) {
                        // A null item is a paging placeholder. Every overlay is reset because a
                        // recycled view may still show the previous item's duration, GIF badge,
                        // selection or status.
                        if (item == null) {
                            timelineItemView.apply {
                                tvDuration?.hide()
                                tvGif?.hide()
                                itemView.setBackgroundColor(whiteColor)
                                imgThumbnail?.apply {
                                    show()
                                    setImageDrawable(defaultDrawable)
                                }
                                imgSelectedStatusView?.hide()
                                imgStatus?.hide()
                                imgViewDetail?.hide()
                            }
                        } else {
                            bindItem(itemView, position, item, selected, selectedStatus)
                        }

                    }
                }
            }
        }
    }

    private fun initHeaderViewFactory(): HeaderViewHolderFactory {
        // The header is inflated once, without a parent, and this single view is handed to every
        // header holder the factory creates.
        val view = LayoutInflater.from(this)
            .inflate(R.layout.cloud_image_select_media_upload_header, null)
        cbFilterLocal = view.findViewById<CheckBox>(R.id.cb_filter_local)

        val color = if (isDark) {
            R.color.white
        } else {
            R.color.color_878C9C
        }
        view.findViewById<TextView>(R.id.tv_not_upload_filter).setTextColor(
            resources.getColor(color)
        )

        // Clears the selection before switching lists, so selected items from the previous list
        // are not carried over. The LiveData observer in initData then swaps the paging source.
        cbFilterLocal?.setOnCheckedChangeListener { _, isChecked ->
            selectFragment.adapter?.clearSelection()
            viewModel.setNotUploadFilter(isChecked)
        }

        return object : HeaderViewHolderFactory {
            override fun createViewHolder(): SelectableViewHolder {
                return object : SelectableViewHolder(view) {
                    /**
                     * Only logs; the header's content and listener are set up once when it is
                     * inflated.
                     */
                    override fun bind(
                        position: Int,
                        item: PagingItem?,
                        selected: Boolean,
                        selectedStatus: SelectedStatus
                    ) {
                        "updateItemView".d()
                    }
                }
            }

        }

    }

    private fun initSectionItemView(): ViewHolderFactory {
        return object : ViewHolderFactory {
            override val viewType: Int get() {
                return R.layout.item_universal_timeline_section
            }

            override fun createViewHolder(itemView: View): SelectableViewHolder {
                // The checkbox and date views are looked up once per holder, not on every bind.
                val imgCheckBox = itemView.findViewById<ImageView>(R.id.img_checkbox)
                val dateView = itemView.findViewById<TextView>(R.id.tv_date)
                return object : SelectableViewHolder(itemView) {
                    override fun bind(
                        position: Int,
                        item: PagingItem?,
                        selected: Boolean,
                        selectedStatus: SelectedStatus
                    ) {
                        // Non-section items leave the row as it is.
                        val sectionItem = item as? TimelineSection ?: return

                        val color = if (isDark) {
                            R.color.white
                        } else {
                            R.color.black_333333
                        }
                        dateView.setTextColor(resources.getColor(color))
                        // 日期
                        dateView.text = getString(
                            R.string.media_selection_date_photo_count,
                            sectionItem.month.toString(),
                            sectionItem.day.toString(),
                            sectionItem.count.toString()
                        )

                        // The checkbox shows only while the section is selected. Its image level
                        // follows selectedStatus.status.
                        if (selected) {
                            imgCheckBox.show()
                        } else {
                            imgCheckBox.hide()
                        }
                        imgCheckBox.setImageLevel(selectedStatus.status)
                    }
                }
            }

        }
    }

    private fun onLongClick(
        item: PagingItem,
        view: View,
        position: Int
    ) {
        // A long press starts drag selection at the pressed item's adapter position, or 0 when
        // there is no adapter.
        selectFragment.recyclerView.dragToStartSelect(
            true,
            selectFragment.adapter?.toAdapterPosition(position) ?: 0
        )
    }

    private fun onSelectedChanged() {
        // Example: a count of 0 gives the bare label with the button disabled, 37 gives
        // "label(37)", and 1200 gives "label(999+)".
        val selectedCount = selectFragment.adapter?.selectedItems?.size ?: 0

        findViewById<TextView>(R.id.tv_upload).setEnabled(selectedCount > 0)
        if (selectedCount <= 0) {
            findViewById<TextView>(R.id.tv_upload).text = getString(R.string.cloud_image_upload_media)
        } else if (selectedCount <= 999) {
            findViewById<TextView>(R.id.tv_upload).text =
                "${getString(R.string.cloud_image_upload_media)}(${selectedCount})"
        } else {
            findViewById<TextView>(R.id.tv_upload).text =
                "${getString(R.string.cloud_image_upload_media)}(999+)"
        }
        // The select-all button switches to its unselect text once every item is selected.
        if (selectFragment.adapter?.isSelectedAll() == true) {
            findViewById<TextView>(R.id.tv_select_all).text =
                getString(R.string.cloud_image_unselected_all)
        } else {
            findViewById<TextView>(R.id.tv_select_all).text =
                getString(R.string.select_all)
        }
        // Re-evaluates the big-video prompt after every selection change.
        checkShowBigVideoUploadFloat()
    }


    private fun checkShowBigVideoUploadFloat() {
        // VIP users never see the prompt, and hasOverSizeVideo is not updated for them.
        if (isVipUser()) {
            return
        }

        val baseVideoLimit = DeviceUtil.getBigVideoSizeLimit()

        // Counts selected media items by size alone. For example, with a limit L, one selected
        // item of size L+1 makes overSizeCount 1.
        val overSizeCount =
            selectFragment.adapter?.selectedItems?.count { it is TimelineMediaItem && it.media.size > baseVideoLimit }
                ?: 0

        // Updated before the same-day check, so the flag reflects the selection even when the
        // prompt is suppressed.
        hasOverSizeVideo = overSizeCount > 0

        // The time the prompt was last closed. The default of 0 is used when nothing has been
        // stored.
        val closeTime =
            ConfigManager3.getInstance().getLong("key_big_video_upload_float_closed_time_mills", 0L)
        if (TimeUtil.isSameDay(
                closeTime,
                TimeProvider.currentTime()
            )
        ) {
            return
        }

        if (!hasOverSizeVideo) {
            return
        }

        // Shows the guide in place of premium_tips. checkShowVipFloat also leaves premium_tips
        // alone while this container is visible.
        findViewById<View>(R.id.premium_tips)?.hide()
        findViewById<FrameLayout>(R.id.guide_container).show()
    }

    private fun onEditModelChanged(isEditModel: Boolean) {
        "onEditModelChanged".d()
    }

    /**
     * Collects every loaded media item from the adapter snapshot, skipping section rows, together
     * with the local URLs of the selected items. The detail screen then opens at posInDataBase,
     * with request code 102 and a receiver for per-item selection changes.
     */
    fun viewPicture(posInDataBase: Int, positionInPagedList: Int) {
        // Uses an empty list when there is no adapter or the paged list is null.
        val currentList = selectFragment.adapter?.currentList?.snapshot() ?: emptyList()
        val datas = arrayListOf<CloudFile?>()
        currentList.forEach {
            if (it is TimelineMediaItem) {
                datas.add(it.media)
            }
        }
        val selectedFileSet = arrayListOf<String?>().apply {
            selectFragment.adapter?.selectedItems?.forEach { item ->
                (item as? TimelineMediaItem)?.media?.let { media ->
                    add(media.localUrl)
                }
            }
        }
        openSelectMediaUploadDetail(
            this,
            datas,
            selectedFileSet,
            posInDataBase,
            102,
            viewDetailResultReceiver
        )
    }

    /**
     * Holds the fragment weakly, so a result that arrives after the fragment is gone is dropped. A
     * result is also dropped if its local URL matches no item in the current snapshot.
     */
    class SelectResultReceiver(
        private val selectFragmentRef: WeakReference<SelectablePagingFragment<PagingItem>>,
        handler: Handler
    ) : ResultReceiver(handler) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            val selectFragment = selectFragmentRef.get() ?: return
            // The preview identifies the item by its local URL under "key_file_local_url".
            val localUrl = resultData?.getString("key_file_local_url") ?: return

            var position = -1
            val items = selectFragment.adapter?.currentList?.snapshot()
            // position is the index of the first snapshot entry whose media has that local URL.
            items?.indexOfFirst {
                (it as? TimelineMediaItem)?.media?.localUrl == localUrl
            }?.also { pos ->
                position = pos
            }
            if (position < 0) {
                return
            }
            // Code 800 selects the item, 801 deselects it, and any other code is ignored.
            when (resultCode) {
                800 -> {
                    selectFragment.adapter?.setItemSelected(position, true)
                }

                801 -> {
                    selectFragment.adapter?.setItemSelected(position, false)
                }
            }
        }
    }

    /**
     * Created lazily on the main handler, so onReceiveResult runs on the main thread.
     */
    private val viewDetailResultReceiver by lazy {
        SelectResultReceiver(
            WeakReference(selectFragment),
            MainHandlerHolder.getMainHandler()
        )
    }

    private fun preCheckForUpload(closeThis: Boolean) {
        // Calls upload directly, with the same close flag.
        upload(closeThis)
    }


    /**
     * Counts selected media items over the big-video limit and shows the big-video dialog with the
     * total and over-size counts. Confirming uploads with closeThis set to isOverSize.
     */
    private fun onVideOverSize(isOverSize: Boolean) {
        val baseVideoLimit = DeviceUtil.getBigVideoSizeLimit()
        var selectedVideoCount = 0
        val selectCount = selectFragment.adapter?.selectedItems?.size ?: 0
        selectFragment.adapter?.selectedItems?.let {
            if (it.isEmpty() == false) {
                it.forEach {
                    if (it is TimelineMediaItem && it.media.size > baseVideoLimit) {
                        ++selectedVideoCount
                    }
                }
            }
        }
        // 显示大视频上传弹窗
        showBigVideoUploadGuideDialog(supportFragmentManager, selectCount, selectedVideoCount)
            .handleConfirmUpload {
                upload(closeThis = isOverSize)
            }
    }

    /**
     * Picks the statistics keys, product id and texts for the video or image variant of the
     * quick-upload VIP dialog. Its callback runs upload.
     */
    private fun showVipGuideDialog(closeThis: Boolean) {
        val isVideo = mediaType == MediaTypes.TYPE_VIDEO.mediaType
        val gpParameter = if (isVideo) {
            "quick_upload_video_auto_back_guide_pay"
        } else {
            "quick_upload_image_auto_back_guide_pay"
        }
        val buyVipSp = if (isVideo) {
            "quick_upload_video_auto_back_guide_show"
        } else {
            "quick_upload_image_auto_back_guide_show"
        }
        val closeVipSp = if (isVideo) {
            "quick_upload_video_auto_back_guide_close"
        } else {
            "quick_upload_image_auto_back_guide_close"
        }
        val vipProductId = if (isVideo) {
            3
        } else {
            23
        }
        val flashGuideTitle = if (isVideo) {
            R.string.quick_upload_vip_guide_title_res_2
        } else {
            R.string.quick_upload_vip_guide_image_title
        }
        val privilegeTitle = if (isVideo) {
            getString(R.string.vip_privilege_backup_wizard_video)
        } else {
            getString(R.string.vip_privilege_backup_wizard_image)
        }
        val vipCardContentContainer = if (isVideo) {
            getString(R.string.vip_privilege_backup_wizard_video_content)
        } else {
            getString(R.string.vip_privilege_backup_wizard_image_content)
        }
        QuickUploadVipGuideDialog.createInstance(
            gpParameter,
            buyVipSp,
            closeVipSp,
            vipProductId,
            getString(flashGuideTitle),
            privilegeTitle,
            vipCardContentContainer
        ) {
            upload(closeThis)
        }.show(supportFragmentManager, "QuickUploadVipGuideDialog")
    }

    private fun upload(closeThis: Boolean) {
        // Returns without doing anything if there is no adapter or no selection list.
        val adapter = selectFragment.adapter ?: return
        val selectedItems = adapter.selectedItems ?: return
        val selection = mutableListOf<CloudFile>()
        // Only TimelineMediaItem selections become CloudFiles; section rows are dropped.
        selectedItems.forEach { item ->
            (item as? TimelineMediaItem)?.media?.let {
                selection.add(it)
            }
        }
        // Nothing is uploaded, and no event is reported, when no media item is selected.
        if (selection.isEmpty()) {
            return
        }
        // 发起LocalMediaListViewModel的上传
        val curApplication = application
        // Same application check as viewModel: LocalMediaListViewModel is obtained through the
        // same factory, or an IllegalStateException is thrown.
        if (curApplication is BaseApplication) {
            ViewModelProvider(
                this, AppViewModelFactory.getInstance(curApplication)
            )[LocalMediaListViewModel::class.java].uploadToPath(
                viewModel.uploadCloudFileLiveData.value?.path ?: "",
                selection,
                this
            ) {
                // 上传完成监听
                setResult(Activity.RESULT_OK)
                // When the upload completes, RESULT_OK is set for the caller, then the screen
                // either closes or clears its selection so more items can be picked.
                if (closeThis) {
                    finish()
                } else {
                    selectFragment.adapter?.clearSelection()
                }
            }
        } else {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        // These events are reported as soon as the upload is requested, not when it completes.
        StatisticsReporter.report("click_add_upload_task_pv")
        if (!isDark) {
            StatisticsReporter.reportWithValue("click_upload_media_select_upload", mediaType.toString())
        } else {
            StatisticsReporter.report("video_tab_upload_video_select_video_upload_click")
        }
        ActionTracker.track(2001)
    }

    override fun finish() {
        super.finish()
        // Applied after super.finish so the window slides down instead of using the default
        // transition.
        overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_bottom_exit_anim)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    override fun onPostResume() {
        super.onPostResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is ignored, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            100 -> {
                val cloudFile = data?.getParcelableExtra<CloudFile>("SELECT_PATH") ?: return
                // Updating the target folder fires the label observer set up in initData.
                viewModel.updateUploadDir(cloudFile)
            }

            101 -> {
                val selectedBucket =
                    data?.getParcelableExtra<Bucket>("param_selected_bucket_result")
                        ?: return
                findViewById<TextView>(R.id.tv_select_bucket).text = selectedBucket.name
                // The selection is cleared only when the bucket actually changes. A returned id of
                // "-1" is stored as a null bucket filter, which stands for all buckets.
                if ((viewModel.loadParams.filter.bucketId ?: "-1") != selectedBucket.id) {
                    selectFragment.adapter?.clearSelection()
                }
                viewModel.loadParams.setBucketId(if (selectedBucket.id != "-1") selectedBucket.id else null)
            }

            102 -> {
                // Returning OK from the detail preview uploads the current selection and keeps
                // this screen open.
                preCheckForUpload(false)
            }
        }
    }
}
