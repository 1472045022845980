/*
 * Shows the cloud album timeline tab, with a day view and a month view that share one
 * TimelineViewModel, plus the title bar, the view switch, the bottom tool bar and the header info
 * around them. Each view's get-data callback toggles the empty view and the ads, and an item click
 * opens a preview built from that view's current paged snapshot. A multi-select mode starts from
 * the title's right image or from either view's selection listener. It ends through the cancel
 * text, the back key, or the completion callback of a delete, download, share or edit action.
 * Entering and leaving flip the same title, tab, header, drawer and scroll-listener states in
 * opposite directions. Every helper reads views through requireView(), so none of them may run
 * before onCreateView returns.
 */
package com.jaldevel.drive.cloudimage.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.ads.AdManager
import com.jaldevel.drive.backup.albumbackup.AlbumBackupConfig
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.base.imageloader.ImageLoader
import com.jaldevel.drive.business.ICheckViewShow
import com.jaldevel.drive.business.widget.MainScrollStateListener
import com.jaldevel.drive.business.widget.MediaTypes
import com.jaldevel.drive.business.widget.TimelineFilter
import com.jaldevel.drive.business.widget.paging.PagingItem
import com.jaldevel.drive.cloudimage.bus.ICloudImageBus
import com.jaldevel.drive.cloudimage.domain.CloudImageQuery
import com.jaldevel.drive.cloudimage.domain.ICloudImage
import com.jaldevel.drive.cloudimage.model.CloudMediaContract
import com.jaldevel.drive.cloudimage.model.LocalMediaInfo
import com.jaldevel.drive.cloudimage.model.TimelineDisplayViewType
import com.jaldevel.drive.cloudimage.tag.ui.TagViewModel
import com.jaldevel.drive.cloudimage.ui.viewmodel.TimelineViewModel
import com.jaldevel.drive.cloudimage.util.CloudImageSession
import com.jaldevel.drive.cloudimage.widget.OnSelectedListener
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.jaldevel.drive.files.upload.UploadResultHandler
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.util.AlbumUploadHelper
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.preview.image.PreviewBeanLoaderParams
import com.jaldevel.drive.statistics.DurationStatistics
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.preview.image.ImagePreviewExtras
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.EmptyView
import com.jaldevel.drive.versionupdate.VersionUpdateManager
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.vip.model.VipInfo
import com.jaldevel.drive.vip.ui.BusinessGuideActivity
import com.jaldevel.drive.vip.VipManager
import com.torsavio.united.clientmonitor.core.ViewPageMonitor
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.torsavio.united.widget.visible
import kotlinx.android.synthetic.main.fragment_timeline.view.*
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import kotlin.math.roundToInt

/**
 * 云相册入口
 *
 */
class TimelineFragment : BaseFragment(), ICheckViewShow {

    /**
     * Built lazily so the activity is attached by first use. A non-BaseApplication throws
     * IllegalStateException instead of yielding null. Scoped to this fragment, so the day view,
     * month view, switch, header and preview all share this one instance.
     */
    private val timelineViewModel: TimelineViewModel by lazy {
        val application = activity?.application
        val app = application as? BaseApplication
            ?: throw IllegalStateException("curApplication($application) is not BaseApplication")

        ViewModelProvider(this, ViewModelFactories.getInstance(app)).get(TimelineViewModel::class.java)
    }

    // 是否有新版本
    private var hasNewVersion: Boolean = false

    // 是否有系统消息
    private var hasNewMessage: Boolean = false

    /**
     * Kept as a single lazily created instance, so every observe call registers the same observer
     * object built by createVipObserver.
     */
    private val vipObserver: Observer<in VipInfo> by lazy { createVipObserver() }

    /**
     * Same single-instance pattern as vipObserver, built by createTipsObserver and fed by the
     * new-version LiveData.
     */
    private val tipsObserver: Observer<Boolean> by lazy { createTipsObserver() }

    // 停留统计工具类
    private val durationStatistics: DurationStatistics by lazy {
        // Started and ended only from onHiddenChanged, so it measures the time between the tab
        // being shown and hidden, not the fragment lifecycle.
        DurationStatistics("TAB_TIMELINE", "main_tab_show_on_start", "main_tab_show_on_end")
    }

    // 耗时统计
    private val viewPageMonitor by lazy {
        // Started in onCreateView before inflation and ended in onGetData, so it spans from layout
        // inflation to a data callback that has an activity and a layout.
        ViewPageMonitor(requireContext().applicationContext, "view_page_duration_monitor",
                this::class.java.simpleName, timeout = 10000L)
    }

    /**
     * Null when the host activity does not implement MainScrollStateListener; every use goes
     * through ?., so scroll and edit-mode notifications are then dropped. The lazy value caches
     * whatever activity was attached at first access.
     */
    private val scrollStateListener: MainScrollStateListener? by lazy {
        activity as? MainScrollStateListener
    }

    /******************* 声明周期方法 **********************/
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The timestamp is taken before inflation so the inflation cost is included in the
        // monitored duration.
        viewPageMonitor.start(System.currentTimeMillis())
        // 加载布局文件
        mLayoutView = inflater.inflate(R.layout.fragment_timeline, container, false)
        // mLayoutView becomes this fragment's view, which is what the root getter later reads
        // through requireView().
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTitle()
        // The media type is set to images before either view is initialized with the view model;
        // the header query in observeHeaderInfo uses the same TYPE_IMAGE filter.
        timelineViewModel.setMediaType(MediaTypes.TYPE_IMAGE)
        initDayView()
        initMonthView()
        initSwitch()
        initBottomToolsView()
        observeHeaderInfo()
        val cur = System.currentTimeMillis()
        val last = AppConfig.getPreferences().getLong("tag_config_fetch_success", 0L)
        // The sync request runs only when more than 86,400,000 ms have passed since the stored
        // time. With the default of 0L, a first entry always passes. Example: last = cur −
        // 90,000,000 gives cur − 86,400,000 > last, so the request runs; last = cur − 1,000 skips
        // it.
        if (cur - 86400000L > last && context != null) {
            // A missing activity callback or a missing ICloudImage service yields null, and the
            // request is skipped.
            val iCallback = ComponentHolder.getInstance().getActivityCallback()
            val iCloudImageBus = iCallback?.getService(ICloudImage::class.java.name) as ICloudImage?
            if (iCloudImageBus != null) {
                // The `context ?: return` exits onViewCreated itself, so the entry-time write
                // below would also be skipped in that case.
                iCloudImageBus.getSyncStatus(
                    LoginUtils.getCommonParameters(AccountManager, context ?: return))
            }
        }
        // Written on every view creation, whether or not the sync request ran.
        AppConfig.getPreferences().putLong("last_enter_album_tab_time", System.currentTimeMillis())
    }

    private fun initTitle() {
        // The same title string is restored by existSelectableMode when multi-select ends.
        root.view_title.getCenterTextView().text = getString(R.string.cloud_image_aink_title)

        // 隐藏titleBar左上方的返回按钮
        root.view_title.getLeftImageView().hide()
        root.view_title.getRightImageView().show()
        root.view_title.getRightImageView().setImageResource(R.drawable.icon_timeline_edit_mode_selector)
        // Turns edit mode on directly in the gesture layout, then calls onSelectCount(0) so the
        // title shows a zero count right away.
        root.view_title.getRightImageView().setOnClickListener {
            timelineViewModel.getLayoutProvider()?.getGestureLayout()?.setEditModel(true)
            onSelectCount(0)
        }

        // 多选操作
        root.view_title.getRightTextView().text = getString(R.string.cloud_image_select_all)
        root.view_title.getRightTextView().setTextColor(resources.getColor(R.color.common_title_bar_text_color))
        // The gesture layout does the selecting. The label flips between select-all and
        // cancel-select-all later, in onSelectCount, based on isSelectedAll.
        root.view_title.getRightTextView().setOnClickListener {
            timelineViewModel.getLayoutProvider()?.getGestureLayout()?.selectAll()
        }
        // Registers the VIP and new-version observers. The avatar decoration below is tied to
        // viewLifecycleOwner rather than to the fragment.
        showAvatarView()
        DriveContext.displayAvatarDecoration(activity, viewLifecycleOwner, root.view_title.getIvPhotoDecorate())
    }

    /**
     * Calls requireView() on every access, which throws IllegalStateException if it runs before
     * the view exists or after it is destroyed.
     */
    private val root
        get() = requireView()

    /**
     * 初始化日视图
     */
    private fun initDayView() {
        // Passes this fragment and the shared view model, the same pair the month view receives.
        root.dayView.init(this, timelineViewModel)
        root.dayView.setOnGetDataListener { count ->
            onGetData(count, TimelineDisplayViewType.DAY)
        }
        // The position is the index within the paged list. The snapshot is the adapter's current
        // items, or an empty list when the adapter or list is null.
        root.dayView.setOnItemClickListener { info, _, position ->
            viewPicture(info.posInDataBase, position, root.dayView.adapter?.currentList?.snapshot().orEmpty())
        }
        // Selection events from both views funnel into the same fragment methods, so the title
        // reacts identically whichever view is active.
        root.dayView.setOnSelectedListener(object : OnSelectedListener {
            override fun enterSelectableMode() {
                this@TimelineFragment.enterSelectableMode()
            }

            override fun onSelectionChanged(count: Int) {
                this@TimelineFragment.onSelectCount(count)
            }
        })
        // Scroll state goes to the host activity only when it implements MainScrollStateListener.
        root.dayView.setOnScrollStateChangedListener { state ->
            scrollStateListener?.onAlbumTabScrollStateChange(state)
        }
    }

    /**
     * 初始化月视图
     */
    private fun initMonthView() {
        // Mirrors initDayView; the only difference is that data callbacks are tagged
        // TimelineDisplayViewType.MONTH.
        root.monthView.init(this, timelineViewModel)
        root.monthView.setOnGetDataListener { count ->
            onGetData(count, TimelineDisplayViewType.MONTH)
        }
        root.monthView.setOnItemClickListener { info, _, position ->
            viewPicture(info.posInDataBase, position, root.monthView.adapter?.currentList?.snapshot().orEmpty())
        }
        root.monthView.setOnSelectedListener(object : OnSelectedListener {
            override fun enterSelectableMode() {
                this@TimelineFragment.enterSelectableMode()
            }

            override fun onSelectionChanged(count: Int) {
                this@TimelineFragment.onSelectCount(count)
            }
        })
        root.monthView.setOnScrollStateChangedListener { state ->
            scrollStateListener?.onAlbumTabScrollStateChange(state)
        }
    }

    private fun initSwitch() {
        // The callback gets the chosen type and shows the ad only in the matching view. DAY gives
        // day=true, month=false; MONTH gives day=false, month=true. With no activity, the lambda
        // returns before either call.
        timelineViewModel.bindSwitchLayout(root.monthView, root.dayView, root.layout_switch) { type ->
            root.dayView.showAdView(activity ?: return@bindSwitchLayout, TimelineDisplayViewType.DAY == type)
            root.monthView.showAdView(activity ?: return@bindSwitchLayout, TimelineDisplayViewType.DAY != type)
        }
    }

    /**
     * 文件列表获取到数据时调用
     */
    private fun onGetData(count: Int, viewType: TimelineDisplayViewType) {
        // Without an activity or a layout for this type, nothing changes and the page monitor is
        // not ended.
        val cActivity = activity ?: return
        val layout = timelineViewModel.getLayoutProvider()?.getLayoutByType(viewType) ?: return
        // 数据为空时，切换emptyView
        layout.emptyView.let { emptyView ->
            if (0 == count && layout.isShowEmptyView) {
                val curMediaType = timelineViewModel.filterLiveData.value?.mediaType
                // Only a video filter gets the video empty state. Any other media type, including
                // a null filter value, falls to the photo state.
                if (curMediaType == MediaTypes.TYPE_VIDEO) {
                    emptyView.setEmptyImage(R.drawable.cloud_image_no_video)
                    emptyView.setEmptyText(R.string.no_video)
                    emptyView.setDescText(R.string.cloud_empty_desc)
                    emptyView.setUploadButtonText(R.string.empty_video_upload_text)
                    emptyView.setUploadListener {
                        // The ad switch is disabled only while an activity is attached; the album
                        // upload is then started from this fragment.
                        activity?.let { AdManager.getAdSwitch().setEnabled(false) }
                        AlbumUploadHelper.startUpload(this)
                    }
                    emptyView.setUploadVisibility(View.VISIBLE)
                } else {
                    // 切换到默认状态
                    setPhotoEmptyView(emptyView, cActivity)
                }
                // Applied after either branch, so both states end with the empty text hidden and
                // the description and image shown.
                emptyView.setEmptyTextVisibility(View.GONE)
                emptyView.setDescVisibility(View.VISIBLE)
                emptyView.setEmptyImageVisibility(View.VISIBLE)
                emptyView.show() // 显示 EmptyView

                // 隐藏广告
                root.dayView.showAdView(activity ?: return, false)
                root.monthView.showAdView(activity ?: return, false)
            } else {
                emptyView.hide()

                // 显示广告
                root.dayView.showAdView(activity ?: return, true)
                root.monthView.showAdView(activity ?: return, true)
            }
            // Runs on every qualifying callback, not only the first.
            viewPageMonitor.end(System.currentTimeMillis())
        }
    }

    /**
     * 切换EmptyView到照片模式
     */
    private fun setPhotoEmptyView(emptyView: EmptyView, cActivity: Activity) {
        // 展示打点
        StatisticsLogger.logEvent("photo_tab_empty_guide_show")
        emptyView.setEmptyImage(R.drawable.cloud_image_no_photo)
        emptyView.setDescText(R.string.cloud_empty_image_desc)
        emptyView.setUploadButtonText(R.string.anoymous_login_upload)
        // This button opens the backup settings from the timeline rather than a picker.
        emptyView.setUploadListener {
            DriveContext.startBackupSettingActivityFromTimeline(cActivity)
        }

        val btnUpload = emptyView.getUploadButton()
        // Size and padding are reset on every call. The fields are changed on the existing
        // LayoutParams object in place.
        btnUpload.layoutParams.width =
                btnUpload.resources.getDimensionPixelOffset(R.dimen.common_width_120)
        btnUpload.layoutParams.height =
                btnUpload.resources.getDimensionPixelOffset(R.dimen.common_height_42)
        val paddingHorizontal =
                btnUpload.resources.getDimensionPixelOffset(R.dimen.common_width_20)
        btnUpload.setPadding(paddingHorizontal, 0, paddingHorizontal, 0)
        // The upload button is hidden when auto backup is on, leaving only the refresh button,
        // which is made visible unconditionally below.
        emptyView.setUploadVisibility(if (AlbumBackupConfig().isAutoBackupOn) View.GONE else View.VISIBLE)
        // The refresh button is restyled into a second upload entry that opens the photo upload
        // screen.
        emptyView.getRefreshButton().let { viewRefresh ->
            viewRefresh.setBackgroundResource(R.drawable.anonymous_empty_asset_observer_btn_style)
            viewRefresh.setTextColor(
                viewRefresh.resources.getColor(R.color.common_title_bar_text_color))
            viewRefresh.visibility = View.VISIBLE
            viewRefresh.text = getString(R.string.cloud_empty_upload_button_upload)
            viewRefresh.layoutParams.width =
                    viewRefresh.resources.getDimensionPixelOffset(R.dimen.common_width_120)
            viewRefresh.layoutParams.height =
                    viewRefresh.resources.getDimensionPixelOffset(R.dimen.common_height_42)
            val padding = viewRefresh.resources.getDimensionPixelOffset(R.dimen.common_width_20)
            viewRefresh.setPadding(padding, 0, padding, 0)
            viewRefresh.setOnClickListener {
                // A host that is not a FragmentActivity makes the click do nothing, and no action
                // is logged.
                val fragmentActivity = cActivity as? FragmentActivity ?: return@setOnClickListener
                DriveContext.openUploadPhoto(fragmentActivity)
                StatisticsLogger.logAction("photo_tab_empty_guide_upload_action")
            }
        }
    }

    /**
     * Merges three live sources into the headers of both views: the backup status, the local media
     * not yet backed up, and the tag list. The local vars below are captured by all three
     * observers as shared state, so each observer rebuilds LocalMediaInfo from its own new value
     * and the others' latest values.
     */
    private fun observeHeaderInfo() {
        val mActivity = getActivity() ?: return
        val uid = AccountManager.getUid()
        // Defaults hold until the observers fire: no list, a count of 0, tags treated as empty,
        // and a backup status of 5.
        var localNotBackupListLimit4: List<MediaItem>? = null
        var localNotBackupMediaCount = 0
        var isTagEntryEmpty = true
        var backupStatus: Int = 5
        // If no ICloudImageBus is registered, the backup status never updates from its default.
        BaseApplication.getApp().getBusable()[ICloudImageBus::class.java]?.countLiveData?.run {
            observe(viewLifecycleOwner) {
                backupStatus = it
                // The same values go to both views so they stay in sync regardless of which one is
                // visible.
                root.dayView?.updateHeaderLocalMediaInfo(
                    LocalMediaInfo(
                        backupStatus,
                        localNotBackupListLimit4,
                        localNotBackupMediaCount
                    )
                )
                root.monthView?.updateHeaderLocalMediaInfo(
                    LocalMediaInfo(
                        backupStatus,
                        localNotBackupListLimit4,
                        localNotBackupMediaCount
                    )
                )
            }
        }
        CloudImageQuery(mActivity).queryLocalMedia(
            uid, TimelineFilter(MediaTypes.TYPE_IMAGE)).observe(
            viewLifecycleOwner, {
                // A null result clears the list and sets the count to 0.
                localNotBackupListLimit4 = it?.first
                localNotBackupMediaCount = it?.second ?: 0
                root.dayView?.updateHeaderLocalMediaInfo(
                    LocalMediaInfo(
                        backupStatus,
                        localNotBackupListLimit4,
                        localNotBackupMediaCount
                    )
                )
                root.monthView?.updateHeaderLocalMediaInfo(
                    LocalMediaInfo(
                        backupStatus,
                        localNotBackupListLimit4,
                        localNotBackupMediaCount
                    )
                )
                val localMediaList = localNotBackupListLimit4
                // The empty image's top margin is 0 when there is no local un-backed media, and
                // 100 dp otherwise, converted with density. At density 3.0 that gives 300 px.
                if (localMediaList.isNullOrEmpty()) {
                    timelineViewModel.getLayoutProvider()?.getGestureLayout()?.emptyView?.setEmptyImageMarginTop(
                        (0 * mActivity.resources.displayMetrics.density).roundToInt()
                    )
                } else {
                    timelineViewModel.getLayoutProvider()?.getGestureLayout()?.emptyView?.setEmptyImageMarginTop(
                        (100 * mActivity.resources.displayMetrics.density).roundToInt()
                    )
                }
                // The empty views are hidden only when there is local un-backed media and the tag
                // list is non-empty. The tag observer runs the same check, so whichever source
                // arrives second triggers it. Nothing here shows them again.
                if (localNotBackupMediaCount > 0 && !isTagEntryEmpty) {
                    root.dayView.emptyView.hide()
                    root.monthView.emptyView.hide()
                }
            }
        )

        val application = activity?.application
        val app = application as? BaseApplication
            ?: throw IllegalStateException("curApplication($application) is not BaseApplication")
        // Fragment-scoped through the same factory, so repeated calls return the same
        // TagViewModel.
        val tagViewModel = ViewModelProvider(this, ViewModelFactories.getInstance(app))
            .get(TagViewModel::class.java)
        tagViewModel.getTagList()?.observe(
            viewLifecycleOwner,
            {
                // Only the first 10 tags reach the headers; a null list stays null.
                root.dayView?.updateHeaderTagInfo(it?.take(10))
                root.monthView?.updateHeaderTagInfo(it?.take(10))
                // A null or empty list marks the tags as empty, which blocks the empty-view hiding
                // above.
                isTagEntryEmpty = it == null || it.isEmpty()
                if (localNotBackupMediaCount > 0 && !isTagEntryEmpty) {
                    root.dayView.emptyView.hide()
                    root.monthView.emptyView.hide()
                }
            })
    }

    private fun viewPicture(posInDataBase: Int, positionInPagedList: Int, adapterDataList: List<PagingItem>) {
        val shardUri = CloudMediaContract.SHARD_URI
        val uid = AccountManager.getUid()
        // The preview loads from the user's shard URI, which gets an empty string when the uid is
        // null. Rows are sorted by date taken, descending, and start at posInDataBase within the
        // current session.
        val previewBeanLoaderParams = PreviewBeanLoaderParams(
            shardUri(uid.orEmpty()),
            CloudImageSession.getSessionId(),
            CloudMediaContract.DATE_TAKEN_COLUMN + " DESC",
            posInDataBase,
            2
        )
        // With no activity, no preview opens.
        val fragmentActivity = getActivity() ?: return
        timelineViewModel.openPreview(
            activity = fragmentActivity,
            curPos = positionInPagedList,
            curData = adapterDataList,
            previewBeanLoaderParams = previewBeanLoaderParams,
            extras = ImagePreviewExtras()
        )
    }

    // 初始化底部操作栏
    private fun initBottomToolsView() {
        // The activity is captured once at setup, and all bottom-tool listeners use this reference
        // later.
        val mActivity = getActivity() ?: return
        with(root) {
            view_bottom_tools.btnDelete.show()
            view_bottom_tools.btnDownload.show()
            view_bottom_tools.btnShare.show()
            // Delete reads the selectedData property; only null stops it here, and the list is
            // passed on to showConfirmDialog as is.
            view_bottom_tools.btnDelete.setOnClickListener {
                val selectedData =
                    timelineViewModel.getLayoutProvider()?.getGestureLayout()?.selectedData ?: return@setOnClickListener
                val application = activity?.application
                val app = application as? BaseApplication
                    ?: throw IllegalStateException("curApplication($application) is not BaseApplication")

                // The CloudFileViewModel is fetched per click but is fragment-scoped, so clicks
                // reuse one instance. The completion callback leaves multi-select mode.
                ViewModelProvider(this@TimelineFragment, ViewModelFactories.getInstance(app))
                    .get(CloudFileViewModel::class.java).showConfirmDialog(mActivity, selectedData) {
                        existSelectableMode()
                    }
            }
            // Download stops on a null or empty selection; otherwise the files are handed to
            // CloudFileViewModel, and multi-select ends when it calls back.
            view_bottom_tools.btnDownload.setOnClickListener {
                val layout = timelineViewModel.getLayoutProvider()?.getGestureLayout() ?: return@setOnClickListener
                val selectedData = layout.getSelectedData()
                if (selectedData.isNullOrEmpty()) {
                    return@setOnClickListener
                }
                val application = activity?.application
                val app = application as? BaseApplication
                    ?: throw IllegalStateException("curApplication($application) is not BaseApplication")

                ViewModelProvider(this@TimelineFragment, ViewModelFactories.getInstance(app))
                    .get(CloudFileViewModel::class.java).downloadFiles(mActivity, selectedData) {
                        existSelectableMode()
                    }
            }
            view_bottom_tools.btnDownload.setOnClickListener {
                val layout = timelineViewModel.getLayoutProvider()?.getGestureLayout() ?: return@setOnClickListener
                val selectedData = layout.getSelectedData()
                if (selectedData.isNullOrEmpty()) {
                    return@setOnClickListener
                }
                val application = activity?.application
                val app = application as? BaseApplication
                    ?: throw IllegalStateException("curApplication($application) is not BaseApplication")

                ViewModelProvider(this@TimelineFragment, ViewModelFactories.getInstance(app))
                    .get(CloudFileViewModel::class.java).downloadFiles(mActivity, selectedData) {
                        existSelectableMode()
                    }
            }
            // Share follows the same shape as download: the selection is checked, the files are
            // handed over, and the callback leaves multi-select.
            view_bottom_tools.btnShare.setOnClickListener {
                val layout = timelineViewModel.getLayoutProvider()?.getGestureLayout() ?: return@setOnClickListener
                val selectedData = layout.getSelectedData()
                if (selectedData.isNullOrEmpty()) {
                    return@setOnClickListener
                }
                val application = activity?.application
                val app = application as? BaseApplication
                    ?: throw IllegalStateException("curApplication($application) is not BaseApplication")

                ViewModelProvider(this@TimelineFragment, ViewModelFactories.getInstance(app))
                    .get(CloudFileViewModel::class.java).shareFiles(mActivity, selectedData) {
                        existSelectableMode()
                    }
            }
            view_bottom_tools.btnEdit.setOnClickListener {
                // 照片编辑仅对会员开放
                if (VipManager.isVip()) {
                    val selectedData = timelineViewModel.getLayoutProvider()?.getGestureLayout()?.selectedData
                    if (selectedData.isNullOrEmpty()) {
                        return@setOnClickListener
                    }
                    val application = activity?.application
                    val app = application as? BaseApplication
                        ?: throw IllegalStateException("curApplication($application) is not BaseApplication")

                    ViewModelProvider(this@TimelineFragment, ViewModelFactories.getInstance(app))
                        .get(CloudFileViewModel::class.java).openPictureEdit(mActivity, selectedData) {
                            existSelectableMode()
                        }
                } else {
                    this@TimelineFragment.context?.let { BusinessGuideActivity.launch(it, from = 10025) }
                }
            }
        }
    }

    /**
     * Switches the title to multi-select: the left text becomes cancel, and the view switch is
     * disabled so the view type cannot change mid-selection. With no activity, it returns after
     * showing the bottom tools, before hiding the main tabs, headers and avatar, disabling the
     * drawer and notifying the scroll listener.
     */
    private fun enterSelectableMode() {
        root.view_title.getLeftTextView().text = getString(R.string.common_cancel)
        // 设置多选模式下左侧文字的布局参数
        root.view_title.setUpLeftTvEditLayoutParam()
        root.view_title.getLeftTextView().setTextColor(resources.getColor(R.color.common_title_bar_text_color))
        root.view_title.getLeftTextView().setOnClickListener {
            existSelectableMode()
        }
        root.view_title.getLeftTextView().show()
        root.view_title.getRightTextView().show()
        root.view_title.getRightImageView().hide()
        root.layout_switch.setEnabled(false) // 禁止切换

        root.view_bottom_tools.show()
        val mActivity = activity ?: return
        DriveContext.showMainActivityTabs(mActivity, false)

        root.dayView?.goneHeaderView()
        root.monthView?.goneHeaderView()
        root.view_title.getVipAvatarIconView().hide()
        root.view_title.getIvPhotoDecorate().hide()
        DriveContext.enableHomeDrawer(this, false)
        scrollStateListener?.onEditModeChange(true)
    }

    /**
     * Turns off the gesture layout's edit mode first, then restores the title, switch and headers.
     * A missing activity stops it before it re-shows the tabs, the avatar and the drawer and
     * before it notifies the scroll listener.
     */
    private fun existSelectableMode() {
        timelineViewModel.getLayoutProvider()?.getGestureLayout()?.setEditModel(false)
        root.view_title.getCenterTextView().text = getString(R.string.cloud_image_aink_title)
        root.view_title.getRightImageView().show()
        root.view_title.getRightTextView().hide()
        root.layout_switch.setEnabled(true)
        root.view_bottom_tools.hide()
        root.view_title.getLeftTextView().hide()

        root.dayView?.showHeaderView()
        root.monthView?.showHeaderView()
        val mActivity = activity ?: return
        DriveContext.showMainActivityTabs(mActivity, true)
        root.view_title.getVipAvatarIconView().show()
        root.view_title.getIvPhotoDecorate().show()
        DriveContext.enableHomeDrawer(this, true)
        scrollStateListener?.onEditModeChange(false)
    }

    /**
     * 更新当前被选中的媒体文件数量
     */
    private fun onSelectCount(count: Int) {
        // The count is formatted into the title, and the right text toggles with isSelectedAll; a
        // missing layout counts as not all selected.
        root.view_title.getCenterTextView().text = getString(R.string.cloud_image_select_media_count_format, "$count")
        val selectAll = timelineViewModel.getLayoutProvider()?.getGestureLayout()?.isSelectedAll ?: false
        if (selectAll) {
            root.view_title.getRightTextView().text = getString(R.string.cloud_image_cancel_select_all)
        } else {
            root.view_title.getRightTextView().text = getString(R.string.cloud_image_select_all)
        }
        val lp = root.view_title.getCenterTextView().layoutParams
        // The center title is re-anchored between the left and right text views with 10 dp margins
        // on each side. This applies only when the title uses ConstraintLayout params.
        if (lp is ConstraintLayout.LayoutParams) {
            lp.leftToLeft = ConstraintLayout.LayoutParams.UNSET
            lp.rightToRight = ConstraintLayout.LayoutParams.UNSET
            lp.leftToRight = R.id.left_text_view
            lp.rightToLeft = R.id.right_text_view
            lp.leftMargin = DeviceInfoUtils.dip2px(context, 10f)
            lp.rightMargin = DeviceInfoUtils.dip2px(context, 10f)
            root.view_title.getCenterTextView().layoutParams = lp
        }
        // Example: a count of 0 or 1 with edit support enables the button, while a count of 2
        // disables it.
        root.view_bottom_tools.btnEdit.isEnabled =
                count <= 1 && timelineViewModel.isSupportEditImageFile()
    }

    /**
     * 按back时调用
     * @return true表示消耗了事件
     */
    override fun onBackKeyPressed(): Boolean {
        // A missing gesture layout counts as not in edit mode, so back falls through to the base
        // handling.
        val editModel = timelineViewModel.getLayoutProvider()?.getGestureLayout()?.isEditModel ?: false
        // 处理多选模式，多选模式时点击返回按钮会退出多选模式
        if (editModel) {
            existSelectableMode()
            return true
        }

        return super.onBackKeyPressed()
    }

    override fun onResume() {
        super.onResume()
        // Data and the avatar are refreshed, and a page view is logged, on every resume.
        timelineViewModel.refreshData()
        refreshAvatar()
        StatisticsLogger.logEvent("home_time_line_pv")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // onHiddenChanged fires on fragment hide/show transactions, so stay time follows tab
        // switches rather than resume and pause.
        if (hidden) {
            durationStatistics.end()
        } else {
            durationStatistics.start()
        }
    }

    /**
     * 显示头像
     */
    private fun showAvatarView() {
        root.view_title.showVipAvatarView()
        val liveData = VipManager.getVipLiveData()
        // Both observers use the fragment as lifecycle owner, not viewLifecycleOwner.
        liveData.observe(this, vipObserver)
        VersionUpdateManager.newVersionLiveData.observe(this, tipsObserver)
        // Tapping the avatar opens the home drawer and logs the action.
        root.view_title.getVipAvatarIconView().setOnClickListener {
            DriveContext.openHomeDrawer(this)
            StatisticsLogger.logAction("enter_user_center_by_avator_action")
        }
    }

    /**
     * 刷新头像
     */
    private fun refreshAvatar() {
        // Reloaded on each resume with a placeholder shown until the image arrives.
        ImageLoader.getInstance().displayImage(AccountManager.getAvatarUrl(),
            R.drawable.icon_album_header_placeholder,
            root.view_title.getVipAvatarIconView().getAvatarView())
    }

    private fun createVipObserver(): Observer<in VipInfo> {
        return Observer<VipInfo?> {
            // A null VipInfo is ignored. Otherwise the VIP badge and its show state are both
            // updated.
            if (it != null) {
                root.view_title.getVipAvatarIconView().changeVipState(it.isVip)
                root.view_title.getVipAvatarIconView().showVipState(VipManager.getVipShowState())
            }
        }
    }

    private fun createTipsObserver(): Observer<Boolean> {
        return Observer {
            // The notice shows when either flag is true. Example: a new version false with a new
            // message true still shows it.
            hasNewVersion = it
            root.view_title.getVipAvatarIconView()
                .showNotice(it || hasNewMessage)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to the upload handler only while an activity is attached.
        UploadResultHandler.handleResult(activity ?: return, requestCode, resultCode, data)
    }

    override fun checkViewShow(isShow: Boolean) {
        // Lets the host toggle sceneView visibility through ICheckViewShow.
        root.sceneView.visible(isShow)
    }
}
