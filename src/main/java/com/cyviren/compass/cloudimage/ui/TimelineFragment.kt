/*
 * Shows the cloud photo timeline tab as two switchable grids, a day view and a month view, driven
 * by one shared TimelineViewModel. onViewCreated wires the title bar, both grids, the view
 * switcher, the bottom tool bar and the header observers in that order. A selection started in
 * either grid moves the whole screen into selectable mode: title actions change, main tabs and
 * drawer are disabled, and the bottom tool bar appears until the mode is left. Empty-state
 * layouts, ads and header data are rebuilt from callbacks and LiveData, while page-duration and
 * statistics reporters record display timing.
 */
package com.cyviren.compass.cloudimage.ui

import com.jaldevel.drive.cloudfile.io.model.CloudFile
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

import com.valnetec.drive.R
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.util.openDocumentPicker
import com.torsavio.united.clientmonitor.core.PageDurationMonitor
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig
import com.cyviren.compass.base.imageloader.ImageLoader
import com.cyviren.compass.business.ICheckViewShow
import com.cyviren.compass.business.widget.MainScrollStateListener
import com.cyviren.compass.business.widget.MediaTypes
import com.cyviren.compass.business.widget.TimelineFilter
import com.cyviren.compass.business.widget.paging.PageDelayProvider
import com.cyviren.compass.business.widget.titlebar.NormalTitleBarView
import com.cyviren.compass.business.widget.toolsview.BottomToolsView
import com.cyviren.compass.cloudimage.cursor.CloudMediaProjections
import com.cyviren.compass.cloudimage.bus.ICloudImageBus
import com.cyviren.compass.cloudimage.domain.ICloudImage
import com.cyviren.compass.cloudimage.domain.TimelineRepository
import com.cyviren.compass.cloudimage.model.CloudMediaContract
import com.cyviren.compass.cloudimage.model.TimelineDisplayViewType
import com.cyviren.compass.cloudimage.model.TimelineHeaderLocalMediaInfo
import com.cyviren.compass.cloudimage.tag.ui.TagViewModel
import com.cyviren.compass.cloudimage.ui.view.TimelineDayView
import com.cyviren.compass.cloudimage.ui.view.TimelineMonthView
import com.cyviren.compass.cloudimage.ui.viewmodel.TimelineViewModel
import com.cyviren.compass.cloudimage.widget.OnSelectedListener
import com.cyviren.compass.cloudimage.widget.ScaleSwitchLayout
import com.cyviren.compass.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.cyviren.compass.files.upload.handleActivityResult
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.preview.image.PreviewBeanLoaderParams
import com.cyviren.compass.statistics.PageDurationTracker
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.preview.image.ImagePreviewExtras
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.versionupdate.UpgradeStateHolder
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.model.VipInfo
import com.cyviren.compass.vip.ui.BusinessGuideActivity

import kotlin.math.roundToInt

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * The fragment also implements ICheckViewShow so a host can toggle the scene view through
 * checkViewShow.
 */
class TimelineFragment : BaseFragment(), ICheckViewShow {

    /**
     * Resolved on first use through the app-wide factory and scoped to this fragment, so every
     * later access returns the same instance. It must not be touched before the fragment is
     * attached: with no activity the application is null, and check throws IllegalStateException
     * with the message below.
     */
    private val timelineViewModel by lazy {
        val curApplication = activity?.application
        check(curApplication is BaseApplication) {
            "curApplication($curApplication) is not BaseApplication"
        }

        ViewModelProvider(
            this,
            AppViewModelFactory.getInstance(curApplication)
        ).get(TimelineViewModel::class.java)
    }

    /**
     * Lazy so one observer instance is registered each time showAvatarView runs, instead of a new
     * lambda per call.
     */
    private val vipObserver by lazy {
        createVipObserver()
    }

    /**
     * Latest update-notice flag; combined with hasNewMessage so the avatar badge shows when either
     * is true.
     */
    private var hasNewVersion = false

    private var hasNewMessage = false

    private val tipsObserver by lazy {
        createTipsObserver()
    }

    /**
     * Measures how long the tab stays visible; onHiddenChanged starts and ends it as the tab is
     * shown or hidden.
     */
    private val durationStatistics by lazy {
        PageDurationTracker(
            "TAB_TIMELINE", "main_tab_show_on_start", "main_tab_show_on_end"
        )
    }

    /**
     * Started in onCreateView and ended in onGetData, so it spans from view creation to the first
     * data callback, with a 10000 ms timeout.
     */
    private val viewPageMonitor by lazy {
        PageDurationMonitor(
            requireContext().applicationContext, "view_page_duration_monitor",
            this::class.java.simpleName, timeoutMillis = 10000L
        )
    }

    /**
     * Null when the host activity does not implement MainScrollStateListener; every use goes
     * through ?. so scroll and edit-mode events are then dropped.
     */
    private val scrollStateListener by lazy {
        activity as? MainScrollStateListener
    }

    /**
     * Stores the update flag first so that a later notice refresh can still combine it with
     * hasNewMessage.
     */
    private fun createTipsObserver(): Observer<Boolean> {
        // Runs on the fragment lifecycle, not the view lifecycle, so requireView() assumes a view
        // exists whenever a value is delivered.
        return Observer<Boolean> { updateNotice ->
            hasNewVersion = updateNotice
            requireView().findViewById<NormalTitleBarView>(R.id.view_title)
                .vipAvatarIconView.showNotice(updateNotice || hasNewMessage)
        }
    }

    /**
     * A null VipInfo is ignored and leaves the avatar in its previous state.
     */
    private fun createVipObserver(): Observer<VipInfo?> {
        return Observer<VipInfo?> {
            if (it != null) {
                // Applies the VIP flag and then the global disabled state from VipInfoManager, in
                // that order, on the same avatar view.
                requireView().findViewById<NormalTitleBarView>(R.id.view_title)
                    .vipAvatarIconView.changeVipState(it.isVip)
                requireView().findViewById<NormalTitleBarView>(R.id.view_title)
                    .vipAvatarIconView.showVipState(VipInfoManager.isVipDisabled())
            }
        }
    }

    /**
     * 进入可选模式
     */
    private fun enterSelectableMode() {
        // The left text becomes a cancel action whose click leaves selectable mode, giving a
        // second exit besides the back key.
        val leftTv = requireView().findViewById<NormalTitleBarView>(R.id.view_title).leftTextView
        leftTv.text = getString(R.string.nsc_common_action_cancel)
        requireView().findViewById<NormalTitleBarView>(R.id.view_title).setUpLeftTvEditLayoutParam()
        requireView().findViewById<NormalTitleBarView>(R.id.view_title)
            .leftTextView.setTextColor(resources.getColor(R.color.color_06a6e5))
        requireView().findViewById<NormalTitleBarView>(R.id.view_title)
            .leftTextView.setOnClickListener { existSelectableMode() }

        ViewUtils.show(requireView().findViewById<NormalTitleBarView>(R.id.view_title).leftTextView)
        ViewUtils.show(requireView().findViewById<NormalTitleBarView>(R.id.view_title).rightTextView)
        ViewUtils.hide(requireView().findViewById<NormalTitleBarView>(R.id.view_title).rightImageView)

        // Disabling the switch layout stops the user from switching between day and month views
        // while a selection is active.
        requireView().findViewById<ScaleSwitchLayout>(R.id.layout_switch).isEnabled = false
        ViewUtils.show(requireView().findViewById<BottomToolsView>(R.id.view_bottom_tools))
        // If the activity is already gone, the method returns here and the header, avatar, drawer
        // and listener steps below are skipped.
        DriveContext.showMainActivityTabs(activity ?: return, false)
        // Headers are hidden in both grids, not only the current one, so the hidden grid is
        // consistent when the mode ends.
        requireView().findViewById<TimelineDayView>(R.id.dayView)?.goneHeaderView()
        requireView().findViewById<TimelineMonthView>(R.id.monthView)?.goneHeaderView()

        ViewUtils.hide(requireView().findViewById<NormalTitleBarView>(R.id.view_title).vipAvatarIconView)
        ViewUtils.hide(requireView().findViewById<NormalTitleBarView>(R.id.view_title).ivPhotoDecorate)
        // The drawer is locked so its gesture cannot open it during selection; existSelectableMode
        // re-enables it.
        DriveContext.enableHomeDrawer(this, false)
        // Tells the host activity that edit mode is on, which it can use to react to the state
        // change.
        scrollStateListener?.onEditModeChange(true)
    }

    /**
     * 退出可选模式
     */
    private fun existSelectableMode() {
        // Turning off edit mode on the current grid comes first, then the title and tool bars are
        // restored in reverse of enterSelectableMode.
        timelineViewModel.viewSwitcher?.currentView?.setEditModel(false)
        // The center title was replaced by the selected-count text in onSelectCount, so it is
        // reset to the tab name here.
        requireView().findViewById<NormalTitleBarView>(R.id.view_title).centerTextView
            .text = getString(R.string.nsc_tab_timeline)

        ViewUtils.show(requireView().findViewById<NormalTitleBarView>(R.id.view_title).rightImageView)
        ViewUtils.hide(requireView().findViewById<NormalTitleBarView>(R.id.view_title).rightTextView)

        requireView().findViewById<ScaleSwitchLayout>(R.id.layout_switch).isEnabled = true
        ViewUtils.hide(requireView().findViewById<BottomToolsView>(R.id.view_bottom_tools))
        ViewUtils.hide(requireView().findViewById<NormalTitleBarView>(R.id.view_title).leftTextView)
        requireView().findViewById<TimelineDayView>(R.id.dayView)?.showHeaderView()
        requireView().findViewById<TimelineMonthView>(R.id.monthView)?.showHeaderView()
        // Same early return as in enterSelectableMode: without an activity, the avatar, drawer and
        // edit-mode listener are left as they were.
        DriveContext.showMainActivityTabs(activity ?: return, true)

        ViewUtils.show(requireView().findViewById<NormalTitleBarView>(R.id.view_title).vipAvatarIconView)
        ViewUtils.show(requireView().findViewById<NormalTitleBarView>(R.id.view_title).ivPhotoDecorate)
        DriveContext.enableHomeDrawer(this, true)
        scrollStateListener?.onEditModeChange(false)
    }

    /**
     * 初始化底部栏view
     */
    private fun initBottomToolsView() {
        // Captured once so every button callback below uses this activity; the whole bar stays
        // unwired if the fragment is detached.
        val cActivity = activity ?: return
        ViewUtils.show(requireView().findViewById<BottomToolsView>(R.id.view_bottom_tools).btnDelete)
        ViewUtils.show(requireView().findViewById<BottomToolsView>(R.id.view_bottom_tools).btnDownload)
        ViewUtils.show(requireView().findViewById<BottomToolsView>(R.id.view_bottom_tools).btnShare)

        requireView().findViewById<BottomToolsView>(R.id.view_bottom_tools)
            .btnDelete.setOnClickListener {
                // Delete only skips a null selection; unlike download, share and edit there is no
                // isNotEmpty filter, so an empty list is passed on to delete.
                timelineViewModel.viewSwitcher?.currentView?.getSelectedData()?.let { selectedData ->
                    val curApplication = activity?.application
                    check(curApplication is BaseApplication) {
                        "curApplication($curApplication) is not BaseApplication"
                    }

                    // 获取CloudFileViewModel实例
                    val cloudFileViewModel = ViewModelProvider(
                        this,
                        AppViewModelFactory.getInstance(curApplication)
                    ).get(CloudFileViewModel::class.java)

                    // The completion callback leaves selectable mode, so the title, tabs and tool
                    // bar return once the delete finishes.
                    cloudFileViewModel?.delete(cActivity, selectedData) {
                        existSelectableMode()
                    }
                }
            }

        requireView().findViewById<BottomToolsView>(R.id.view_bottom_tools)
            .btnDownload.setOnClickListener {
                // takeIf drops an empty selection, so nothing happens when no item is selected.
                timelineViewModel.viewSwitcher?.currentView?.getSelectedData()
                    ?.takeIf { it.isNotEmpty() }?.let { selectedData ->
                        val curApplication = activity?.application
                        check(curApplication is BaseApplication) {
                            "curApplication($curApplication) is not BaseApplication"
                        }

                        // 获取CloudFileViewModel实例
                        val cloudFileViewModel = ViewModelProvider(
                            this,
                            AppViewModelFactory.getInstance(curApplication)
                        ).get(CloudFileViewModel::class.java)

                        // Same pattern as delete: the fragment-scoped CloudFileViewModel handles
                        // the work and the callback ends selectable mode.
                        cloudFileViewModel?.download(cActivity, selectedData) {
                            existSelectableMode()
                        }
                    }
            }

        requireView().findViewById<BottomToolsView>(R.id.view_bottom_tools)
            .btnDownload.setOnClickListener {
                timelineViewModel.viewSwitcher?.currentView?.getSelectedData()
                    ?.takeIf { it.isNotEmpty() }?.let { selectedData ->
                        // 获取CloudFileViewModel实例
                        val curApplication = activity?.application
                        check(curApplication is BaseApplication) {
                            "curApplication($curApplication) is not BaseApplication"
                        }
                        val cloudFileViewModel = ViewModelProvider(
                            this,
                            AppViewModelFactory.getInstance(curApplication)
                        ).get(CloudFileViewModel::class.java)

                        cloudFileViewModel?.download(cActivity, selectedData) {
                            existSelectableMode()
                        }
                    }
            }

        requireView().findViewById<BottomToolsView>(R.id.view_bottom_tools)
            .btnShare.setOnClickListener {
                // An empty selection is dropped here as well, so share is never called with zero
                // items.
                timelineViewModel.viewSwitcher?.currentView?.getSelectedData()
                    ?.takeIf { it.isNotEmpty() }?.let { selectedData ->
                        val curApplication = activity?.application
                        check(curApplication is BaseApplication) {
                            "curApplication($curApplication) is not BaseApplication"
                        }

                        // 获取CloudFileViewModel实例
                        val cloudFileViewModel = ViewModelProvider(
                            this,
                            AppViewModelFactory.getInstance(curApplication)
                        ).get(CloudFileViewModel::class.java)

                        // The third argument is passed as false; its meaning belongs to
                        // CloudFileViewModel.share.
                        cloudFileViewModel?.share(cActivity, selectedData, false) {
                            existSelectableMode()
                        }
                    }
            }

        requireView().findViewById<BottomToolsView>(R.id.view_bottom_tools)
            .btnEdit.setOnClickListener {
                // Editing is VIP-only; for other users the selection is not read at all.
                if (VipInfoManager.isVip()) {
                    timelineViewModel.viewSwitcher?.currentView?.getSelectedData()
                        ?.takeIf { it.isNotEmpty() }?.let { selectedData ->
                            val curApplication = activity?.application
                            check(curApplication is BaseApplication) {
                                "curApplication($curApplication) is not BaseApplication"
                            }

                            // 获取CloudFileViewModel实例
                            val cloudFileViewModel = ViewModelProvider(
                                this,
                                AppViewModelFactory.getInstance(curApplication)
                            ).get(CloudFileViewModel::class.java)

                            // Opens the editor for the selection and ends selectable mode when the
                            // callback runs.
                            cloudFileViewModel?.openPictureEditor(cActivity, selectedData) {
                                existSelectableMode()
                            }
                        }
                } else {
                    // Non-VIP users are sent to the guide screen; nothing happens if the fragment
                    // has no context.
                    context?.let { context ->
                        BusinessGuideActivity.startSceneGuide(context, from = 10025)
                    }
                }
            }
    }

    private fun initDayView() {
        // init must run before the listeners below, since each is set on a view that already has
        // the fragment and view model.
        requireView().findViewById<TimelineDayView>(R.id.dayView).init(this, timelineViewModel)
        // Each data load reports its item count tagged as DAY so onGetData updates only this
        // grid's empty view.
        requireView().findViewById<TimelineDayView>(R.id.dayView)
            .setOnGetDataListener { count ->
            onGetData(count, TimelineDisplayViewType.DAY)
        }
        // The preview opens at the clicked item's database offset and its adapter position, with a
        // snapshot of the loaded list; an empty list is used when there is no adapter data.
        requireView().findViewById<TimelineDayView>(R.id.dayView)
            .setOnItemClickListener { cloudImage, _, position ->
            viewPicture(
                cloudImage.offset, position,
                requireView().findViewById<TimelineDayView>(R.id.dayView).adapter
                    ?.currentList?.snapshot() ?: listOf()
            )
        }
        // Both grids share this listener shape, so the title and tool bar react the same way
        // whichever grid holds the selection.
        requireView().findViewById<TimelineDayView>(R.id.dayView).setOnSelectedListener(
            object : OnSelectedListener {
                override fun onItemSelected(selectCount: Int) {
                    this@TimelineFragment.onSelectCount(selectCount)
                }

                // This callback enters selectable mode; it is the path by which a grid switches
                // the screen into that mode.
                override fun onSelectionCleared() {
                    enterSelectableMode()
                }
            }
        )
        // Scroll state is forwarded to the host so it can react to scrolling in the album tab.
        requireView().findViewById<TimelineDayView>(R.id.dayView).setOnScrollStateChangedListener {
            scrollStateListener?.onAlbumTabScrollStateChange(it)
        }
    }

    /**
     * Mirrors initDayView, with the MONTH type and the month adapter as the preview source.
     */
    private fun initMonthView() {
        requireView().findViewById<TimelineMonthView>(R.id.monthView).init(this, timelineViewModel)
        requireView().findViewById<TimelineMonthView>(R.id.monthView)
            .setOnGetDataListener { count ->
            onGetData(count, TimelineDisplayViewType.MONTH)
        }
        requireView().findViewById<TimelineMonthView>(R.id.monthView)
            .setOnItemClickListener { cloudImage, _, position ->
            viewPicture(
                cloudImage.offset, position,
                requireView().findViewById<TimelineMonthView>(R.id.monthView).monthViewViewAdapter
                    ?.currentList?.snapshot() ?: listOf()
            )
        }
        requireView().findViewById<TimelineMonthView>(R.id.monthView).setOnSelectedListener(
            object : OnSelectedListener {
                override fun onItemSelected(selectCount: Int) {
                    this@TimelineFragment.onSelectCount(selectCount)
                }

                override fun onSelectionCleared() {
                    enterSelectableMode()
                }
            }
        )
        requireView().findViewById<TimelineMonthView>(R.id.monthView).setOnScrollStateChangedListener {
            scrollStateListener?.onAlbumTabScrollStateChange(it)
        }
    }

    private fun initSwitch() {
        // Must run after initDayView and initMonthView, since it hands both initialized grids and
        // the switch layout to the view model.
        timelineViewModel.bindViewSwitcher(
            requireView().findViewById<TimelineMonthView>(R.id.monthView),
            requireView().findViewById<TimelineDayView>(R.id.dayView),
            requireView().findViewById<ScaleSwitchLayout>(R.id.layout_switch)
        ) {
            // The callback receives the displayed type; only the grid that is shown gets its ad,
            // e.g. DAY shows the day ad and hides the month ad. A missing activity skips both
            // calls.
            requireView().findViewById<TimelineDayView>(R.id.dayView).showAdView(
                activity ?: return@bindViewSwitcher,
                TimelineDisplayViewType.DAY == it
            )
            requireView().findViewById<TimelineMonthView>(R.id.monthView).showAdView(
                activity ?: return@bindViewSwitcher,
                TimelineDisplayViewType.DAY != it
            )
        }
    }

    /**
     * 初始化标题栏view
     */
    private fun initTitle() {
        // Sets the normal (non-selection) title state; enterSelectableMode and existSelectableMode
        // toggle away from and back to it.
        requireView().findViewById<NormalTitleBarView>(R.id.view_title)
            .centerTextView.text = getString(R.string.nsc_tab_timeline)
        ViewUtils.hide(requireView().findViewById<NormalTitleBarView>(R.id.view_title).leftImageView)
        ViewUtils.show(requireView().findViewById<NormalTitleBarView>(R.id.view_title).rightImageView)
        requireView().findViewById<NormalTitleBarView>(R.id.view_title).run {
            rightImageView.setImageResource(R.drawable.main_tab_icon_select)
            // The select icon only turns edit mode on; onSelectCount(0) then puts the count title
            // and the select-all label in place before any item is picked.
            rightImageView.setOnClickListener {
                timelineViewModel.viewSwitcher?.currentView?.setEditModel(true)
                // 初始化选中的个数
                onSelectCount(0)
            }
        }

        requireView().findViewById<NormalTitleBarView>(R.id.view_title)
            .rightTextView.text = getString(R.string.select_all)
        requireView().findViewById<NormalTitleBarView>(R.id.view_title)
            .rightTextView.setTextColor(resources.getColor(R.color.color_06a6e5))
        requireView().findViewById<NormalTitleBarView>(R.id.view_title)
            .rightTextView.setOnClickListener {
                // The same right text acts as select-all; onSelectCount switches its label to
                // cancel when everything is selected.
                timelineViewModel.viewSwitcher?.currentView?.selectAll()
            }
        // Registers the avatar observers each time the view is created, because initTitle runs
        // from onViewCreated.
        showAvatarView()
        DriveContext.displayAvatarDecoration(
            activity, this@TimelineFragment.viewLifecycleOwner,
            requireView().findViewById<NormalTitleBarView>(R.id.view_title).ivPhotoDecorate
        )
    }

    private fun observeHeaderInfo() {
        // Returns quietly when detached, so no header observers are registered.
        val currentActivity = getActivity() ?: return
        val accessToken = Account.accessToken
        // These locals are shared by the three observers below; each observer updates its own part
        // and rebuilds the header from the latest values of all of them.
        var localNotBackupListLimit: List<CloudFile>? = null
        var localNotBackupMediaCount: Int = 0
        // Initial status used until the bus count LiveData first delivers.
        var backupStatus = 5
        var isTagEntryEmpty = true
        // The bus component can be absent; then the status keeps its initial value and only the
        // other two sources update the header.
        BaseApplication.getInstance().busable.getBusComponent(ICloudImageBus::class.java)
            ?.getCountLiveData()
            ?.observe(viewLifecycleOwner) { count ->
                backupStatus = count
                // Both grids get the same header info, so switching views does not show stale
                // data.
                requireView().findViewById<TimelineDayView>(R.id.dayView)?.updateHeaderLocalMediaInfo(
                    TimelineHeaderLocalMediaInfo(backupStatus, localNotBackupListLimit, localNotBackupMediaCount)
                )

                requireView().findViewById<TimelineMonthView>(R.id.monthView)?.updateHeaderLocalMediaInfo(
                    TimelineHeaderLocalMediaInfo(backupStatus, localNotBackupListLimit, localNotBackupMediaCount)
                )
            }

        // Watches local images not yet backed up for the current account; the pair holds a limited
        // list and the total count, and a null pair resets both to null and 0.
        TimelineRepository(currentActivity)
            .getTimelineHeaderNotBackupInfo(accessToken, TimelineFilter(MediaTypes.TYPE_IMAGE))
            .observe(viewLifecycleOwner) { pair ->
                localNotBackupListLimit = pair?.first
                localNotBackupMediaCount = pair?.second ?: 0
                requireView().findViewById<TimelineDayView>(R.id.dayView)?.updateHeaderLocalMediaInfo(
                    TimelineHeaderLocalMediaInfo(backupStatus, localNotBackupListLimit, localNotBackupMediaCount)
                )

                requireView().findViewById<TimelineMonthView>(R.id.monthView)?.updateHeaderLocalMediaInfo(
                    TimelineHeaderLocalMediaInfo(backupStatus, localNotBackupListLimit, localNotBackupMediaCount)
                )
                // A null or empty list counts as having no local-media entry.
                val isLocalMediaEntryEmpty = localNotBackupListLimit.isNullOrEmpty()

                // 根据未备份本地媒体条目是否为空设置空布局图片距离顶部的距离
                if (isLocalMediaEntryEmpty) {
                    // With no local entry the empty image sits at the top (0 px); otherwise it is
                    // pushed down by 100 dp, e.g. 300 px at density 3.0, to leave room for the
                    // entry.
                    timelineViewModel.viewSwitcher?.currentView?.emptyView?.setEmptyImageMarginTop(
                        (currentActivity.resources.displayMetrics.density * 0.0f).roundToInt()
                    )
                } else {
                    timelineViewModel.viewSwitcher?.currentView?.emptyView?.setEmptyImageMarginTop(
                        (currentActivity.resources.displayMetrics.density * 100.0f).roundToInt()
                    )
                }
                // Empty views are hidden only when both the local count is above 0 and tags exist;
                // the same test runs in the tag observer because either source may update last.
                if (localNotBackupMediaCount > 0 && !isTagEntryEmpty) {
                    ViewUtils.hide(requireView().findViewById<TimelineDayView>(R.id.dayView).emptyView)
                    ViewUtils.hide(requireView().findViewById<TimelineMonthView>(R.id.monthView).emptyView)
                }
            }

        val curApplication = activity?.application
        check(curApplication is BaseApplication) {
            "curApplication($curApplication) is not BaseApplication"
        }
        // Scoped to this fragment through the same factory; the tagList LiveData may be null, and
        // then no tag observer is registered.
        ViewModelProvider(
            this,
            AppViewModelFactory.getInstance(curApplication)
        ).get(TagViewModel::class.java)
            .tagList?.observe(viewLifecycleOwner) {
                // At most the first 10 tags are passed to each header; a null list is passed as
                // null.
                requireView().findViewById<TimelineDayView>(R.id.dayView)?.updateHeaderTagInfo(it?.take(10))
                requireView().findViewById<TimelineMonthView>(R.id.monthView)?.updateHeaderTagInfo(it?.take(10))
                // Updated before the test below so it uses the newest tag state.
                isTagEntryEmpty = it.isNullOrEmpty()
                if (localNotBackupMediaCount > 0 && !isTagEntryEmpty) {
                    ViewUtils.hide(requireView().findViewById<TimelineDayView>(R.id.dayView).emptyView)
                    ViewUtils.hide(requireView().findViewById<TimelineMonthView>(R.id.monthView).emptyView)
                }
            }
    }

    /**
     * 获取数据的监听
     */
    private fun onGetData(dataCount: Int, viewType: TimelineDisplayViewType) {
        // Both checks return early: no activity, or no view registered for this type in the
        // switcher.
        val cActivity = activity ?: return
        val currentView = timelineViewModel.viewSwitcher?.getViewForType(viewType) ?: return
        val emptyView = currentView.emptyView
        // The empty layout appears only when the load returned 0 items and the grid allows it; any
        // other count takes the else branch.
        if (dataCount == 0 && currentView.isShowEmptyView()) {
            // Only the video type gets the video layout; image, any other type or a null filter
            // falls to the photo layout.
            when (timelineViewModel.filterLiveData.value?.mediaType) {
                MediaTypes.TYPE_VIDEO -> {
                    emptyView.setEmptyImage(R.drawable.ic_timeline_video_empty)
                    emptyView.setEmptyText(R.string.timeline_upload_video_tips)
                    emptyView.setDescText(R.string.timeline_upload_video_description)
                    emptyView.setUploadButtonText(R.string.upload_file)
                    emptyView.setUploadListener {
                        if (activity != null) {
                            // The upload toast native ad is disabled before the picker opens.
                            AdManager.uploadToastNativeAd.isEnabled = false
                        }
                        openDocumentPicker(this)
                    }
                    emptyView.setUploadVisibility(View.VISIBLE)
                }
                else -> {
                    setPhotoEmptyView(emptyView, cActivity)
                }
            }
            // These apply after either layout, so the empty text is hidden even though the video
            // branch set its text.
            emptyView.setEmptyTextVisibility(View.GONE)
            emptyView.setDescVisibility(View.VISIBLE)
            emptyView.setEmptyImageVisibility(View.VISIBLE)
            ViewUtils.show(emptyView)
            // 隐藏广告
            requireView().findViewById<TimelineDayView>(R.id.dayView).showAdView(
                activity ?: return,
                false
            )
            requireView().findViewById<TimelineMonthView>(R.id.monthView).showAdView(
                activity ?: return,
                false
            )
        } else {
            // With data present, the empty view is hidden and both grids' ads are requested to
            // show.
            ViewUtils.hide(emptyView)
            requireView().findViewById<TimelineDayView>(R.id.dayView).showAdView(
                activity ?: return,
                true
            )
            requireView().findViewById<TimelineMonthView>(R.id.monthView).showAdView(
                activity ?: return,
                true
            )
        }
        // Ends the page monitor on each data callback, but only when none of the early returns
        // above fired.
        viewPageMonitor.end(System.currentTimeMillis())
    }

    private fun onSelectCount(onSelectCount: Int) {
        val textView = requireView().findViewById<NormalTitleBarView>(R.id.view_title)
            .centerTextView
        // The count is formatted into the selected-title string, e.g. 3 becomes that string with
        // "3".
        textView.text = getString(R.string.selected_title, onSelectCount.toString())

        val allSelectedCount = timelineViewModel.viewSwitcher?.currentView?.isSelectedAll()
        // Only an explicit true switches the label; false or a null current view keeps select-all.
        if (allSelectedCount == true) {
            requireView().findViewById<NormalTitleBarView>(R.id.view_title)
                .rightTextView.text = getString(R.string.cancel_select_all)
        } else {
            requireView().findViewById<NormalTitleBarView>(R.id.view_title)
                .rightTextView.text = getString(R.string.select_all)
        }
        (requireView().findViewById<NormalTitleBarView>(R.id.view_title)
            .centerTextView.layoutParams as? ConstraintLayout.LayoutParams)?.let {
            // Removes the parent constraints and pins the title between the left and right text
            // views with 10 dp margins, so a long count text cannot run under the side actions.
            it.leftToLeft = ConstraintLayout.LayoutParams.UNSET
            it.rightToRight = ConstraintLayout.LayoutParams.UNSET
            it.leftToRight = R.id.title_bar_left_tv
            it.rightToLeft = R.id.title_bar_right_tv
            it.leftMargin = DeviceInfoUtils.dp2px(context, 10.0f)
            it.rightMargin = DeviceInfoUtils.dp2px(context, 10.0f)
            requireView().findViewById<NormalTitleBarView>(R.id.view_title)
                .centerTextView.layoutParams = it
        }

        // Enabled only when the count is at most 1 and getSelection() is true, e.g. count 2
        // disables it whatever getSelection returns.
        requireView().findViewById<BottomToolsView>(R.id.view_bottom_tools).btnEdit
            .isEnabled = !(onSelectCount > 1 || !timelineViewModel.getSelection())
    }

    private fun refreshAvatar() {
        // Loads the avatar keyed by the account email, with the default head icon as placeholder;
        // onResume calls this so the image refreshes each time the tab resumes.
        val loader = ImageLoader.getInstance()
        loader.load(
            Account.email, R.drawable.default_user_head_icon,
            requireView().findViewById<NormalTitleBarView>(R.id.view_title)
                .vipAvatarIconView.avatarView
        )
    }

    /**
     * Fills the shared empty view for photos; it is called from onGetData each time an empty photo
     * result arrives.
     */
    private fun setPhotoEmptyView(emptyView: EmptyView, cActivity: Activity) {
        // Reported every time the photo empty guide is set up, so repeat empty loads report again.
        StatisticsReporter.reportEvent("photo_tab_empty_guide_show")
        emptyView.setEmptyImage(R.drawable.ic_timeline_image_empty)
        emptyView.setDescText(R.string.tab_guid_detail_text)
        emptyView.setUploadButtonText(R.string.photo_backup_content_text)
        // The upload button opens backup settings rather than a picker.
        emptyView.setUploadListener {
            DriveContext.startBackupSettingActivityFromTimeline(cActivity)
        }
        val uploadBtn = emptyView.getUploadButton()
        // Both buttons get the same 300 dp by 44 dp size and 25 dp side padding so they line up.
        uploadBtn.layoutParams.width = uploadBtn.resources.getDimensionPixelOffset(
            R.dimen.dimen_300dp
        )
        uploadBtn.layoutParams.height = uploadBtn.resources.getDimensionPixelOffset(
            R.dimen.dimen_44dp
        )
        val uploadButtonPadding = uploadBtn.resources.getDimensionPixelOffset(
            R.dimen.dimen_25dp
        )
        uploadBtn.setPadding(uploadButtonPadding, 0, uploadButtonPadding, 0)

        // The backup-settings button is hidden once automatic photo backup is on, since backup is
        // then already configured.
        emptyView.setUploadVisibility(if (AlbumBackupConfig().isPhotoAutoBackup) View.GONE else View.VISIBLE)
        // The refresh button is restyled and reused as the upload-photo action.
        val refreshBtn = emptyView.getRefreshButton()
        refreshBtn.setBackgroundResource(R.drawable.wathet_blue_botton_bg)
        refreshBtn.setTextColor(refreshBtn.resources.getColor(R.color.color_06a6e5))
        refreshBtn.visibility = View.VISIBLE
        refreshBtn.text = getString(R.string.upload_photo)
        refreshBtn.layoutParams.width = refreshBtn.resources.getDimensionPixelOffset(
            R.dimen.dimen_300dp
        )
        refreshBtn.layoutParams.height = refreshBtn.resources.getDimensionPixelOffset(
            R.dimen.dimen_44dp
        )
        val refreshButtonPadding = refreshBtn.resources.getDimensionPixelOffset(
            R.dimen.dimen_25dp
        )
        refreshBtn.setPadding(refreshButtonPadding, 0, refreshButtonPadding, 0)

        refreshBtn.setOnClickListener {
            // The click is ignored when the stored activity is not a FragmentActivity.
            val activity = cActivity as? FragmentActivity ?: return@setOnClickListener
            DriveContext.openUploadPhoto(activity)
            StatisticsReporter.reportAction("photo_tab_empty_guide_upload_action")
        }
    }

    private fun showAvatarView() {
        // Observers use the fragment as owner, so their updates stop when the fragment is
        // destroyed rather than its view.
        requireView().findViewById<NormalTitleBarView>(R.id.view_title).showVipAvatarView()
        VipInfoManager.getVipInfoLiveData().observe(this, vipObserver)
        UpgradeStateHolder.UpdateNoticeLiveData.get().observe(this, tipsObserver)

        requireView().findViewById<NormalTitleBarView>(R.id.view_title)
            .vipAvatarIconView.setOnClickListener {
                // Tapping the avatar opens the home drawer, which enterSelectableMode keeps locked
                // during selection.
                DriveContext.openHomeDrawer(this)
                StatisticsReporter.reportAction("enter_user_center_by_avator_action")
            }
    }

    private fun viewPicture(
        posInDataBase: Int,
        positionInPagedList: Int,
        adapterDataList: List<PageDelayProvider>
    ) {
        // An empty URI token is used when no access token is present.
        val uri = CloudMediaContract.CLOUD_MEDIA_URI(Account.accessToken.orEmpty())
        // The preview reads cloud media newest first by date taken, starting at the item's
        // database offset.
        val loaderParams = PreviewBeanLoaderParams(
            uri, CloudMediaProjections.getCloudProjection(),
            "${CloudMediaContract.DATE_TAKEN} DESC",
            posInDataBase, 2
        )
        // Nothing opens when the fragment has no activity.
        timelineViewModel.openImagePreview(
            activity ?: return,
            positionInPagedList,
            adapterDataList,
            loaderParams,
            previewExtras = ImagePreviewExtras()
        )
    }

    override fun checkViewShow(isShow: Boolean) {
        // Looks up the scene view on each call, so this needs a created view.
        val sceneView = requireView().findViewById<View>(R.id.sceneView)
        ViewUtils.setVisible(sceneView, isShow)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // After the base handling, every result is forwarded to the activity's
        // handleActivityResult extension; it is dropped if the fragment has no activity.
        super.onActivityResult(requestCode, resultCode, data)
        (activity ?: return).handleActivityResult(requestCode, resultCode, data)
    }

    override fun onBackKeyPressed(): Boolean {
        // Back leaves selectable mode first and consumes the key; only outside edit mode does the
        // base handling run.
        if (timelineViewModel.viewSwitcher?.currentView?.isEditModel() == true) {
            existSelectableMode()
            return true
        }
        return super.onBackKeyPressed()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The monitor starts before inflation; the matching end is in onGetData.
        viewPageMonitor.start(System.currentTimeMillis())
        return inflater.inflate(R.layout.cloud_image_fragment_timeline, container, false)
            .also {
                // The inflated view is also stored in the base-class field mLayoutView.
                mLayoutView = it
            }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding ends the duration and showing starts a new one, pairing with tab switches.
        if (hidden) {
            durationStatistics.end()
        } else {
            durationStatistics.start()
        }
    }

    override fun onResume() {
        super.onResume()
        // Media and avatar are refreshed on every resume, not only on first creation.
        timelineViewModel.refreshMedia()
        refreshAvatar()
        StatisticsReporter.reportEvent("home_time_line_pv")
    }

    /**
     * The order matters: the title first, then the media type before the grids load, then both
     * grids before initSwitch binds them, and the tool bar and headers last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTitle()
        timelineViewModel.setMediaType(MediaTypes.TYPE_IMAGE)
        initDayView()
        initMonthView()
        initSwitch()
        initBottomToolsView()
        observeHeaderInfo()
        // The tag sync runs when the last successful fetch is older than 86400000 ms (24 hours);
        // the default 0 means a first run always syncs, e.g. a fetch two days ago triggers it.
        if (System.currentTimeMillis() - 86400000L >
            ConfigManager3.getInstance().getLong("tag_config_fetch_success", 0L)
            && context != null
        ) {
            // The service is looked up by interface name and may be null, in which case no sync is
            // requested.
            val service =
                ComponentManager.getInstance().getCallback()
                    ?.getService(ICloudImage::class.java.name) as ICloudImage?
            service?.syncCloudImages(buildCommonParameters(Account, context ?: return))
        }
        // 记录最后进入相册tab的时间
        ConfigManager3.getInstance().putLong("last_enter_album_tab_time", System.currentTimeMillis())
    }

}
