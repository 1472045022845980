/*
 * Shows a four-column paged grid of local media items, grouped under date section headers, inside
 * a SelectablePagingFragment, and lets the user select items and delete them. Items flow from
 * CloudImageViewModel.pagedList through initData into selectFragment.updateDataSource. When the
 * adapter's edit mode flips, onEditModelChanged swaps the title bar, header image, tip text and
 * bottom panels between a browsing layout and a selection layout. Deletion goes through
 * DeleteViewModel.deleteLocalFiles with request code 101, and either its callback or
 * onActivityResult for that code shows the success dialog. Leaving the screen sets RESULT_OK with
 * storage info under "param_storage_load".
 */
package com.jaldevel.drive.cloudimage.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.ads.AdManager
import com.jaldevel.drive.base.imageloader.loadImage
import com.jaldevel.drive.base.utils.ActivityUtils
import com.jaldevel.drive.base.utils.PerformanceTracker
import com.jaldevel.drive.business.widget.SelectionAnimator
import com.jaldevel.drive.business.widget.paging.PagedAdapter
import com.jaldevel.drive.business.widget.paging.PagingItem
import com.jaldevel.drive.business.widget.paging.SelectablePagingFragment
import com.jaldevel.drive.business.widget.paging.SelectedStatus
import com.jaldevel.drive.business.widget.paging.TimelineUniversalItemView
import com.jaldevel.drive.business.widget.paging.ViewHolderFactory
import com.jaldevel.drive.business.widget.titlebar.NormalTitleBarView
import com.jaldevel.drive.business.widget.toolsview.BottomToolsView
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.cloudimage.delete.DeleteViewModel
import com.jaldevel.drive.cloudimage.domain.ICloudImage
import com.jaldevel.drive.cloudimage.model.CloudMediaContract
import com.jaldevel.drive.cloudimage.model.LocalMediaContract
import com.jaldevel.drive.cloudimage.model.MediaItem
import com.jaldevel.drive.cloudimage.model.MonthSectionItem
import com.jaldevel.drive.cloudimage.model.createDiffConfig
import com.jaldevel.drive.cloudimage.session.CloudImageSession
import com.jaldevel.drive.cloudimage.ui.viewmodel.CloudImageViewModel
import com.jaldevel.drive.cloudimage.ui.viewmodel.TimelineViewModel
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.util.StorageTools
import com.jaldevel.drive.preview.image.PreviewBeanLoaderParams
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.cloudfile.FileCategory
import com.jaldevel.drive.ui.dialog.CommonDialog
import com.jaldevel.drive.ui.preview.image.ImagePreviewExtras
import com.jaldevel.drive.ui.widget.EmptyView
import com.jaldevel.drive.util.DialogCornerHelper
import com.jaldevel.drive.util.DisplayUtils
import com.jaldevel.drive.util.FileSizeFormatter
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.toArrayList
import com.torsavio.united.core.os.FragmentUtils
import com.torsavio.united.core.os.ScreenUtils
import com.torsavio.united.core.util.ThreadUtils
import com.torsavio.united.core.util.collection.toArrayList
import com.torsavio.united.core.util.time.TimeFormatter
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import com.torsavio.united.widget.showIf
import kotlin.math.roundToInt

@Tag("LocalMediaCleanupListActivity")
class LocalMediaCleanupListActivity : BaseActivity() {

    /**
     * Created on first access, which is the observe calls in initData, and scoped to this
     * activity. The factory needs a BaseApplication, so any other Application type fails fast with
     * IllegalStateException; viewPicture and the delete dialog repeat the same check for their own
     * view models.
     */
    private val viewModel: CloudImageViewModel by lazy {
        val curApplication = application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(
            this,
            ViewModelFactories.viewModelFactoryProvider.createFactory(curApplication)
        )[CloudImageViewModel::class.java]
    }

    /**
     * Built on first access, which happens when selectFragment is constructed; initConfig reads
     * display metrics and screen width, so it needs a fully created activity.
     */
    private val config by lazy { initConfig() }

    /**
     * Placeholder drawable that MediaItemHolder shows for null items; it is resolved once and
     * handed to every holder.
     */
    private val defaultDrawable by lazy {
        resources.getDrawable(2131362528)
    }

    /**
     * Used as the background of placeholder cells and as the duration text colour.
     */
    private val whiteColor by lazy {
        ContextCompat.getColor(applicationContext, android.R.color.white)
    }

    /**
     * A single instance shared by every MediaItemHolder to draw the selected overlay and scale.
     */
    private val selectedAnimalHelper = SelectionAnimator()

    /**
     * Owns the RecyclerView and adapter; getAdapter() is nullable, so every caller in this class
     * uses ?. and falls back to 0, false or an empty list. The section factory is passed before
     * the data factory, and clicks open a preview only for MediaItem, so taps on date headers do
     * nothing.
     */
    private val selectFragment: SelectablePagingFragment<PagingItem> by lazy {
        SelectablePagingFragment(
            config,
            initSectionItemView(),
            initDataItemView(),
            null,
            onItemClick = { item, _, pos ->
                if (item is MediaItem) {
                    // Passes two positions: the item's position in the database for the preview
                    // loader, and its index in the paged list for the preview's list.
                    viewPicture(item.dataBasePosition, pos)
                }
            },
            onSelectedChanged = ::onSelectedChanged,
            onEditModelChanged = ::onEditModelChanged,
            initRecyclerView = { }
        )
    }

    /**
     * Builds a loader query over the current account's shard URI, filtered by the session key and
     * sorted newest first by date taken, then hands it with the currently loaded items to
     * TimelineViewModel.openPreview.
     */
    private fun viewPicture(posInDataBase: Int, positionInPagedList: Int) {
        val previewBeanLoaderParams = PreviewBeanLoaderParams(
            uri = CloudMediaContract.SHARD_URI(AccountManager.AccountSession.uid),
            selectionKey = CloudImageSession.getSessionKey(),
            sortOrder = "${LocalMediaContract.DATE_TAKEN_COLUMN} DESC",
            initPos = posInDataBase,
            bottomMargin = 24
        )
        // Snapshot of only what the paged list has loaded so far; it is empty if the adapter does
        // not exist yet.
        val mediaList = selectFragment.getAdapter()?.currentList?.snapshot() ?: emptyList()
        val curApplication = application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(
            this,
            ViewModelFactories.viewModelFactoryProvider.createFactory(curApplication)
        )[TimelineViewModel::class.java].openPreview(
            this,
            positionInPagedList,
            mediaList,
            previewBeanLoaderParams,
            ImagePreviewExtras()
        )
    }

    /**
     * Refreshes the title after each selection change: the centre text formats the selected count,
     * so 3 selected items become the argument "3". The right text switches between two labels
     * depending on whether the adapter reports that everything is selected.
     */
    private fun onSelectedChanged() {
        val selectSize = selectFragment.getAdapter()?.getSelectedItems()?.size ?: 0

        findViewById<NormalTitleBarView>(R.id.view_title).centerTextView.text =
            getString(2132282128, selectSize.toString())
        if (selectFragment.getAdapter()?.isSelectedAll == true) {
            findViewById<NormalTitleBarView>(R.id.view_title).rightTextView.text =
                getString(2132280023)
        } else {
            findViewById<NormalTitleBarView>(R.id.view_title).rightTextView.text =
                getString(2132282105)
        }
    }

    /**
     * Callback from selectFragment whenever the adapter's edit mode changes. It switches the
     * layout first and then logs performance message 5017 with the new mode as its extra data.
     */
    private fun onEditModelChanged(isEditModel: Boolean) {
        if (isEditModel) {
            updateEditModeView()
        } else {
            updateNotEditModeView()
        }
        PerformanceTracker.sendMessage(
            5017,
            bundle = Bundle {
                "message_extra_data" - isEditModel
            }
        )
    }

    /**
     * Selection layout: dark status bar font, back and right icons hidden, left and right text
     * actions shown, bottom tools shown, header image and tip hidden. The title is then re-centred
     * between the two text actions.
     */
    private fun updateEditModeView() {
        ActivityUtils.setStatusBarDarkFont(this)
        findViewById<NormalTitleBarView>(R.id.view_title).leftImageView.apply {
            gone()
        }
        findViewById<NormalTitleBarView>(R.id.view_title).rightImageView.apply {
            gone()
        }
        findViewById<NormalTitleBarView>(R.id.view_title).leftTextView.apply {
            show()
        }
        findViewById<BottomToolsView>(R.id.view_bottom_tools).apply {
            show()
        }
        findViewById<NormalTitleBarView>(R.id.view_title).rightTextView.apply {
            show()
        }
        findViewById<ImageView>(R.id.bg_image).apply {
            gone()
        }

        findViewById<TextView>(R.id.cleanup_top_tip).apply {
            gone()
        }
        (findViewById<FrameLayout>(R.id.fl_list).layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            // bg_image is now gone, so the list is re-anchored under the title bar so that it does
            // not hang off a collapsed view.
            topToBottom = R.id.view_title
            findViewById<FrameLayout>(R.id.fl_list).layoutParams = this
        }
        findViewById<NormalTitleBarView>(R.id.view_title).leftImageView.setColorFilter(Color.BLACK)
        findViewById<NormalTitleBarView>(R.id.view_title).centerTextView.setTextColor(
            resources.getColor(
                2131361919
            )
        )
        findViewById<NormalTitleBarView>(R.id.view_title).leftTextView.setTextColor(
            resources.getColor(
                2131362023
            )
        )
        findViewById<NormalTitleBarView>(R.id.view_title).rightTextView.setTextColor(
            resources.getColor(
                2131362023
            )
        )

        (findViewById<NormalTitleBarView>(R.id.view_title).centerTextView.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            // The parent-centred constraints are cleared before the chain to the left and right
            // texts is set; keeping both sets would make the constraints conflict. Each side gets
            // a 10dp margin.
            leftToLeft = ConstraintLayout.LayoutParams.UNSET
            rightToRight = ConstraintLayout.LayoutParams.UNSET
            leftToRight = R.id.normal_title_bar_left_text
            rightToLeft = R.id.normal_title_bar_right_text
            leftMargin = DeviceInfoUtils.dip2px(context, 10f)
            rightMargin = DeviceInfoUtils.dip2px(context, 10f)
            findViewById<NormalTitleBarView>(R.id.view_title).centerTextView.layoutParams = this
        }
        // The bottom button is hidden because deletion now goes through the BottomToolsView delete
        // button, and pull-to-refresh is turned off while selecting.
        showBottomPanelButton(false)
        selectFragment.getPullRefreshLayout().enablePullEvent(false)
        // 延时刷新标题中的选中数量
        ThreadUtils.MainThreadHandler.getHandler().postDelayed({
            val selectSize = selectFragment.getAdapter()?.getSelectedItems()?.size ?: 0
            findViewById<NormalTitleBarView>(R.id.view_title).centerTextView.text =
                getString(2132282128, selectSize.toString())
        }, 200)
    }

    /**
     * Browsing layout, the reverse of updateEditModeView: light status bar font, icons shown, text
     * actions and bottom tools hidden, header image and tip shown. The title text and the right
     * label are reset to their defaults.
     */
    private fun updateNotEditModeView() {
        ActivityUtils.setStatusBarLightFont(this)
        findViewById<NormalTitleBarView>(R.id.view_title).leftImageView.apply {
            show()
        }
        findViewById<NormalTitleBarView>(R.id.view_title).rightImageView.apply {
            show()
        }
        findViewById<NormalTitleBarView>(R.id.view_title).leftTextView.apply {
            gone()
        }
        (findViewById<NormalTitleBarView>(R.id.view_title).centerTextView.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            // Restores wide 80dp side margins in place of the chain to the text actions that
            // selection mode used.
            leftToLeft = R.id.normal_title_bar_center_text
            rightToRight = R.id.normal_title_bar_center_text
            leftToRight = ConstraintLayout.LayoutParams.UNSET
            rightToLeft = ConstraintLayout.LayoutParams.UNSET
            leftMargin = DeviceInfoUtils.dip2px(context, 80f)
            rightMargin = DeviceInfoUtils.dip2px(context, 80f)
            findViewById<NormalTitleBarView>(R.id.view_title).centerTextView.layoutParams = this
        }
        findViewById<NormalTitleBarView>(R.id.view_title).centerTextView.text = getString(2132282488)
        findViewById<BottomToolsView>(R.id.view_bottom_tools).apply {
            gone()
        }
        findViewById<NormalTitleBarView>(R.id.view_title).rightTextView.text =
            getString(2132282105)
        findViewById<NormalTitleBarView>(R.id.view_title).rightTextView.apply {
            gone()
        }
        findViewById<ImageView>(R.id.bg_image).apply {
            show()
        }

        findViewById<TextView>(R.id.cleanup_top_tip).apply {
            show()
        }
        (findViewById<FrameLayout>(R.id.fl_list).layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            // The list hangs below the header image again.
            topToBottom = R.id.bg_image
            findViewById<FrameLayout>(R.id.fl_list).layoutParams = this
        }


        findViewById<NormalTitleBarView>(R.id.view_title).leftTextView.setTextColor(
            resources.getColor(
                2131361943
            )
        )
        findViewById<NormalTitleBarView>(R.id.view_title).rightTextView.setTextColor(
            resources.getColor(
                2131361943
            )
        )


        findViewById<NormalTitleBarView>(R.id.view_title).leftImageView.setColorFilter(Color.WHITE)
        findViewById<NormalTitleBarView>(R.id.view_title).centerTextView.setTextColor(
            resources.getColor(
                2131362870
            )
        )
        findViewById<NormalTitleBarView>(R.id.view_title).leftTextView.setTextColor(
            resources.getColor(
                2131362870
            )
        )
        findViewById<NormalTitleBarView>(R.id.view_title).rightTextView.setTextColor(
            resources.getColor(
                2131362870
            )
        )


        // Brings back the bottom delete entry button and pull-to-refresh, both of which selection
        // mode had turned off.
        showBottomPanelButton(true)
        selectFragment.getPullRefreshLayout().enablePullEvent(true)
    }
    /**
     * The translucent status bar and light font are set before super.onCreate. Any Throwable from
     * this sequence, including from super, goes to GaeaExceptionCatcher instead of propagating.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            ActivityUtils.setTranslucentStatusBar(this)
            ActivityUtils.setStatusBarLightFont(this)
            super.onCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Order matters: the fragment is attached to fl_list before initData starts feeding it.
     * showLoading runs after the observers are registered, but a lifecycle-bound LiveData does not
     * deliver until the activity is started, so the loading state shows until the first list
     * arrives.
     */
    override fun initView() {
        FragmentUtils.addFragment(this, selectFragment, R.id.fl_list)
        initTitle()
        initBottomToolsView()
        initData()
        initBottomButton()
        StatisticsLogger.reportDisplayEvent("storage_analyzer_clean_up_show")
        showLoading()
        AdManager.instance.getExitAdController().loadAd()
        AdManager.instance.getAdSettings().isEnabled = true
    }

    /**
     * The whole bottom button area enters selection mode and logs a click event.
     */
    private fun initBottomButton() {
        findViewById<ConstraintLayout>(R.id.bottom_button_layout).setOnClickListener {
            enterSelectableMode()
            StatisticsLogger.reportClickEvent("storage_analyzer_clean_up_del_click")
        }
    }

    private fun showBottomPanelButton(show: Boolean){
        if (show) {
            findViewById<ConstraintLayout>(R.id.bottom_button_layout).show()
        } else {
            findViewById<ConstraintLayout>(R.id.bottom_button_layout).gone()
        }
    }


    /**
     * The status bar is translucent, so the title bar is padded down by its height and the header
     * image grows by the same amount. For example, a 72px status bar turns a 200px image into
     * 272px.
     */
    private fun initTitle() {
        val statusBarHeight = DisplayUtils.getStatusBarHeight(this)
        findViewById<NormalTitleBarView>(R.id.view_title).setPadding(0, statusBarHeight, 0, 0)
        findViewById<ImageView>(R.id.bg_image).updateLayoutParams {
            height += statusBarHeight
        }
        findViewById<NormalTitleBarView>(R.id.view_title).centerTextView.text = getString(2132282488)

        findViewById<NormalTitleBarView>(R.id.view_title).centerTextView.setTextColor(
            resources.getColor(2131362870))

        findViewById<NormalTitleBarView>(R.id.view_title).leftImageView.setColorFilter(Color.WHITE)
        // The back icon returns the same RESULT_OK and storage info that onBackPressed returns
        // outside selection mode.
        findViewById<NormalTitleBarView>(R.id.view_title).leftImageView.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent {
                "param_storage_load" - StorageTools().getStorageInfo()
            })
            finish()
        }
        findViewById<NormalTitleBarView>(R.id.view_title).leftTextView.text = getString(2132279692)

        findViewById<NormalTitleBarView>(R.id.view_title).leftTextView.setTextColor(resources.getColor(2131362870))
        // Text actions: the left text leaves selection mode, the right text selects all, and the
        // right icon enters selection mode.
        findViewById<NormalTitleBarView>(R.id.view_title).leftTextView.setOnClickListener {
            existSelectableMode()
        }
        findViewById<NormalTitleBarView>(R.id.view_title).rightTextView.text = getString(2132282105)
        findViewById<NormalTitleBarView>(R.id.view_title).rightTextView.setOnClickListener {
            selectFragment.getAdapter()?.selectAll()
        }
        findViewById<NormalTitleBarView>(R.id.view_title).rightTextView.setTextColor(resources.getColor(2131362870))


        findViewById<NormalTitleBarView>(R.id.view_title).rightImageView.setImageResource(2131560037)
        findViewById<NormalTitleBarView>(R.id.view_title).rightImageView.setOnClickListener {
            enterSelectableMode()
        }
        findViewById<NormalTitleBarView>(R.id.view_title).rightImageView.show()
        findViewById<NormalTitleBarView>(R.id.view_title).bottomLine.gone()
    }

    /**
     * The delete button opens the confirmation dialog only when at least one item is selected; an
     * empty or missing selection does nothing.
     */
    private fun initBottomToolsView() {
        findViewById<BottomToolsView>(R.id.view_bottom_tools).btnDelete.show()
        findViewById<BottomToolsView>(R.id.view_bottom_tools).btnDelete.setOnClickListener {
            val selectedFiles = selectFragment.getAdapter()?.getSelectedItems()
            if (!selectedFiles.isNullOrEmpty()) {
                showImagesDeleteDialog()
            }
        }
        showBottomPanelButton(true)
    }

    /**
     * Runs on every empty emission and re-applies all settings each time. Sizes are given in dp
     * and scaled by density, so the 20dp text margin becomes 60px at density 3. The button
     * finishes the activity.
     */
    private fun initEmptyView() {
        findViewById<EmptyView>(R.id.empty_view).setEmptyImage(2131560030)
        findViewById<EmptyView>(R.id.empty_view).setEmptyText(2132280190)
        findViewById<EmptyView>(R.id.empty_view).setEmptyTextSize(14f)
        findViewById<EmptyView>(R.id.empty_view).setEmptyTextColor(resources.getColor(2131362176))
        findViewById<EmptyView>(R.id.empty_view).setEmptyTextMarginTop((20 * resources.displayMetrics.density).roundToInt())
        findViewById<EmptyView>(R.id.empty_view).setDescVisibility(View.GONE)
        findViewById<EmptyView>(R.id.empty_view).setUploadVisibility(View.VISIBLE)
        findViewById<EmptyView>(R.id.empty_view).setUploadButtonText(2132280687)
        findViewById<EmptyView>(R.id.empty_view).setUploadListener {
            finish()
        }
        // 获取 uploadButton 并设置背景
        findViewById<EmptyView>(R.id.empty_view).getUploadButton()?.let { uploadButton ->
            uploadButton.background = resources.getDrawable(2131558693)
            // 设置宽高为 108x32
            val layoutParams = uploadButton.layoutParams as? FrameLayout.LayoutParams
            // The button is forced to 108x32dp with a 20dp top margin, but only when its parent
            // params are FrameLayout params. At density 2.75 this gives 297x88px.
            if (layoutParams != null) {
                val density = resources.displayMetrics.density
                layoutParams.width = (108 * density).roundToInt()
                layoutParams.height = (32 * density).roundToInt()
                layoutParams.topMargin = (20 * density).roundToInt()
                uploadButton.layoutParams = layoutParams
            }
        }
    }

    /**
     * An empty list shows the empty view, makes the right icon INVISIBLE (it keeps its space) and
     * hides the bottom button. Either way the list is forwarded to the fragment.
     */
    private fun initData() {
        viewModel.pagedList.observe(this) {
            if (it.size == 0) {
                initEmptyView()
                findViewById<EmptyView>(R.id.empty_view).show()
                findViewById<NormalTitleBarView>(R.id.view_title).rightImageView.visibility = View.INVISIBLE
                showBottomPanelButton(false)
            } else {
                findViewById<EmptyView>(R.id.empty_view).gone()
            }
            selectFragment.updateDataSource(it)
        }
        // The tip pair is skipped while either part is null. A positive first value formats both
        // values into the tip, for example (12, x); zero or a negative value hides the tip.
        viewModel.topTip.observe(this) {
            if (it == null || it.first == null || it.second == null) {
                return@observe
            }
            if (it.first!! > 0) {
                findViewById<TextView>(R.id.cleanup_top_tip).text =
                    getString(2132279768, it.first, it.second)
            } else {
                findViewById<TextView>(R.id.cleanup_top_tip).gone()
            }
        }
    }

    /**
     * 创建LocalMediaList中数据项ViewHolder工厂类
     */
    private fun initDataItemView(): ViewHolderFactory {
        // Produces a MediaItemHolder for every media cell, paired with the fixed view type
        // returned below.
        return object : ViewHolderFactory {
            override fun createViewHolder(itemView: View): PagedAdapter.ItemViewHolder<PagingItem> {
                return MediaItemHolder(itemView)
            }

            override fun getViewType(): Int {
                return 2131952128
            }
        }
    }

    /**
     * 创建LocalMediaList中Section项ViewHolder工厂类
     */
    private fun initSectionItemView(): ViewHolderFactory {
        // Looks up the checkbox and date views once, when the holder is created, so bind does no
        // view searches.
        return object : ViewHolderFactory {
            override fun createViewHolder(itemView: View): PagedAdapter.ItemViewHolder<PagingItem> {
                val imgCheckBox = itemView.findViewById<ImageView>(R.id.img_picture_check)
                val tvTimeline = itemView.findViewById<TextView>(R.id.tv_timeline_item_text)
                return DateSectionHolder(itemView, tvTimeline, imgCheckBox)
            }

            override fun getViewType(): Int {
                return 2131952131
            }
        }
    }

    /**
     * 初始化Adapter配置
     *
     * LocalMediaList Adapter的配置
     *
     * @return PagedAdapter.AdapterConfig<PagingItem> LocalMediaList Adapter的配置
     */
    private fun initConfig(): PagedAdapter.AdapterConfig<PagingItem> {
        // Four columns with three gaps of 1dp between them. At 1080px width and density 3 the
        // margin is 3px, so the cell width is (1080 - 9) / 4 = 267px with integer division.
        val logTag = createDiffConfig("LocalMediaBackupListActivity")
        val cellMargin = (1 * resources.displayMetrics.density).roundToInt()
        val cellWidth =
            ((ScreenUtils.getScreenWidth(this) - (cellMargin) * 3) / 4)
        return PagedAdapter.AdapterConfig(applicationContext, logTag, cellMargin, true, 4, cellWidth = cellWidth)
    }

    /**
     * 绑定上传状态
     *
     *
     * @param backupStatus 上传状态
     * @param imgStatus 状态图片的View
     */
    private fun bindBackupStatus(backupStatus: Int?, imgStatus: ImageView) {
        // 104 shows and starts an animated drawable, and 204 hides the view and stops any
        // animation. Every other value, including null, shows a static image and stops animation.
        when (backupStatus) {
            104 -> {
                imgStatus.setImageResource(2131560342)
                imgStatus.show()
                (imgStatus.drawable as? AnimationDrawable)?.start()
            }

            204 -> {
                imgStatus.gone()
                (imgStatus.drawable as? AnimationDrawable)?.stop()
            }

            else -> {
                imgStatus.show()
                imgStatus.setImageResource(2131559086)
                (imgStatus.drawable as? AnimationDrawable)?.stop()
            }
        }
    }

    /**
     * Null items are placeholders the paged list has not loaded yet: the cell is reset to a white
     * background with the default thumbnail and no overlays. Items that are not MediaItem are left
     * untouched.
     */
    private inner class MediaItemHolder(view: View) : PagedAdapter.ItemViewHolder<PagingItem>(view) {
        private val timelineItemView = itemView.findViewById<TimelineUniversalItemView>(R.id.timelineItemView)
        override fun bind(position: Int, item: PagingItem?, isEditMode: Boolean, selectedStatus: SelectedStatus) {

            if (item == null) {
                timelineItemView.tvDuration?.gone()
                timelineItemView.tvGif?.gone()
                itemView.setBackgroundColor(whiteColor)
                timelineItemView.imgThumbnail?.apply {
                    show()
                    setImageDrawable(defaultDrawable)
                }
                timelineItemView.imgSelectedStatusView?.gone()
                timelineItemView.imgStatus?.gone()
                return
            }

            if (item !is MediaItem) {
                return
            }

            val media = item.media
            // GIF detection is based on the path alone.
            val isGifFile = FileType.isSimpleGif(media.path)

            timelineItemView.imgThumbnail?.let {
                it.show()
                it.loadImage(
                    applicationContext,
                    media.path,
                    null,
                    media.isLocalFile()
                )
            }
            timelineItemView.tvDuration?.let {
                // The duration shows only for video category items with a positive duration; the
                // text is still formatted while hidden.
                it.showIf(media.category == FileCategory.VIDEO.ordinal && media.duration > 0)
                it.text = TimeFormatter.formatDuration(media.duration, false)
                it.setTextColor(whiteColor)
            }
            timelineItemView.tvGif?.let {
                it.showIf(isGifFile)
            }

            // Status 0 takes the else branch of bindBackupStatus, and the view is hidden again
            // after the selection binding below.
            bindBackupStatus(0, timelineItemView.imgStatus)
            // 选中蒙层
            selectedAnimalHelper.bindSelectedStatus(
                isEditMode = isEditMode,
                isSelected = selectedStatus.isSelected,
                rootView = itemView,
                imgSelectedView = timelineItemView.imgSelectedStatusView,
                imgThumbnail = timelineItemView.imgThumbnail,
                itemCornerRadius = config.getCornerRadius(),
                maxScale = 0.04f
            )

            timelineItemView.imgStatus.gone()

        }
    }

    private inner class DateSectionHolder(
        view: View,
        private val tvDate: TextView,
        private val imgCheckBox: ImageView
    ) : PagedAdapter.ItemViewHolder<PagingItem>(view) {
        /**
         * Anything other than MonthSectionItem is ignored. The header shows year, month and day
         * through one format string.
         */
        override fun bind(position: Int, item: PagingItem?, isEditMode: Boolean, selectedStatus: SelectedStatus) {
            if (item !is MonthSectionItem) {
                return
            }
            tvDate.setTextColor(resources.getColor(2131361922))
            tvDate.text = getString(2132283062, item.year.toString(), item.month.toString(), item.day.toString())

            if (isEditMode) {
                imgCheckBox.show()
            } else {
                imgCheckBox.gone()
            }
            // The selection status is used as the image level, so one level-list drawable can show
            // each checkbox state.
            imgCheckBox.setImageLevel(selectedStatus.status)
        }
    }

    override fun getLayoutId(): Int {
        return 2131951805
    }

    /**
     * The status bar is handled here by onCreate and initTitle, so BaseActivity is told not to set
     * it.
     */
    override fun needSetStatusBar(): Boolean {
        return false
    }

    /**
     * In selection mode, back only leaves selection mode. Otherwise it returns RESULT_OK with
     * current storage info before the default back handling.
     */
    override fun onBackPressed() {
        if (selectFragment.getAdapter()?.isEditModel == true) {
            existSelectableMode()
            return
        }
        setResult(Activity.RESULT_OK, Intent {
            "param_storage_load" - StorageTools().getStorageInfo()
        })
        super.onBackPressed()
    }


    /**
     * No views change here; the title and panels are switched in onEditModelChanged, the callback
     * handed to selectFragment.
     */
    private fun existSelectableMode() {
        selectFragment.getAdapter()?.isEditModel = false
    }

    private fun enterSelectableMode() {
        selectFragment.getAdapter()?.isEditModel = true
    }


    /**
     * The confirmation dialog collects the media of the selected MediaItem entries and sends their
     * paths to DeleteViewModel with request code 101. The dialog is dismissed and selection mode
     * ends right after the call returns, without waiting for its callback.
     */
    private fun showImagesDeleteDialog() {
        val imageDeleteDialog = CommonDialog().buildCustomDialog(
            this,
            2132282476,
            2132282473,
            2132282474,
            2131952523,
        )

        imageDeleteDialog.findViewById<View>(R.id.feedback_delete_dialog_ok_button).setOnClickListener {
            val mList = selectFragment.getAdapter()?.getSelectedItems()?.mapNotNull {
                (it as? MediaItem)?.media
            }?.toArrayList()
            // A selection containing only section headers maps to an empty list, so confirm does
            // nothing.
            if (mList.isNullOrEmpty()) {
                return@setOnClickListener
            }
            val deleteFiles = mList.asSequence().map { it.path }.toArrayList()
            val curApplication = application
            if (curApplication !is BaseApplication) {
                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
            }
            ViewModelProvider(
                this,
                ViewModelFactories.viewModelFactoryProvider.createFactory(curApplication)
            )[DeleteViewModel::class.java].deleteLocalFiles(
                this,
                this,
                deleteFiles,
                101
            ) { succ ->
                val deleteFilesSize = mList.map { it.size }.sum()
                // On true, the success dialog shows the count and the summed size formatted to one
                // decimal; files of 1, 2 and 3 MB give 3 files and about 6 MB. On false, the list
                // is kept in deleteSuccessFiles so that onActivityResult can report it later.
                if (succ) {
                    showDeleteSuccessDialog(mList.size, FileSizeFormatter.formatFileSize(deleteFilesSize, 1))
                } else {
                    this.deleteSuccessFiles = mList
                }
            }
            if (!isFinishing) {
                imageDeleteDialog.dismiss()
            }
            existSelectableMode()
        }
        imageDeleteDialog.findViewById<View>(R.id.storage_cleaner_del_cancel_button).setOnClickListener {
            if (!isFinishing) {
                imageDeleteDialog.dismiss()
            }
        }
        // Shown only while the activity is not finishing, with 10dp corners applied after show().
        if (!isFinishing) {
            imageDeleteDialog.show()
            val radius = DeviceInfoUtils.dip2px(this, 10f).toFloat()
            DialogCornerHelper.setCorners(imageDeleteDialog, radius, radius, radius, radius)
        }
    }

    /**
     * Holds the files from a delete whose callback returned false, until onActivityResult with
     * request 101 reads them.
     */
    private var deleteSuccessFiles: ArrayList<CloudFile>? = null

    /**
     * For request 101 with RESULT_OK, sums the sizes of the stored files and shows the success
     * dialog; with no stored list this gives 0 files and size 0. The ICloudImage service, when
     * available, is then sent the deleted paths.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
                val deleteFilesSize = this.deleteSuccessFiles?.map { it.size }?.sum() ?: 0L
                val deleteFilesNum = this.deleteSuccessFiles?.size ?: 0
                showDeleteSuccessDialog(deleteFilesNum, FileSizeFormatter.formatFileSize(deleteFilesSize, 1))
                // 告知CloudImage图片已删除
                val cloudImage = ComponentHolder.getInstance()
                    .getActivityCallback()?.getService(ICloudImage::class.java.name) as ICloudImage?
                if (cloudImage != null) {
                    this.deleteSuccessFiles?.map { it.path }?.toArrayList()?.let {
                        cloudImage.notifyFilesDeleted(it)
                    }
                }
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }

    }

    /**
     * Shows the result dialog and logs its display event.
     */
    private fun showDeleteSuccessDialog(deleteFilesNum: Int, deleteFilesSize: String) {
        DeleteSuccessDialog.show(
            this, deleteFilesNum, deleteFilesSize
        )
        StatisticsLogger.reportDisplayEvent("storage_analyzer_clean_up_del_ok_show")
    }

    /**
     * Puts the empty view into its loading state; the first pagedList emission replaces it with
     * the empty state or hides it.
     */
    private fun showLoading() {
        findViewById<EmptyView>(R.id.empty_view).setLoading(2132280730)
    }


    /**
     * Both post-lifecycle hooks forward any Throwable from super to GaeaExceptionCatcher, as
     * onCreate does.
     */
    override fun onPostCreate(bundle: Bundle?) {
        try {
            super.onPostCreate(bundle)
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
