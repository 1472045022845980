/*
 * Shows the photos and videos attached to one tag as a four-column paged grid under date section
 * headers, with a multi-select mode for deleting, downloading, sharing or editing them. The tag id
 * and name arrive as intent extras written by createIntent; TagViewModel supplies the list as
 * LiveData, which initData hands to a SelectablePagingFragment built lazily from the adapter
 * config and two ViewHolderFactory objects. The fragment reports item clicks, selection changes
 * and edit-mode switches through callbacks, which open the image previewer or rewrite the title
 * bar and bottom toolbar. Selection state lives in the fragment's adapter, and the title bar,
 * toolbar and back key all reach it through getAdapter(), so those calls are skipped while it
 * returns null.
 */
package com.jaldevel.drive.cloudimage.tag.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.account.AccountSession
import com.jaldevel.drive.base.imageloader.ImageLoader
import com.jaldevel.drive.business.widget.SelectionAnimator
import com.jaldevel.drive.business.widget.TimelineFastScrollerObserver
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
import com.jaldevel.drive.cloudimage.util.CloudImageSession
import com.jaldevel.drive.cloudimage.domain.CloudImageQuery
import com.jaldevel.drive.cloudimage.model.CloudMediaContract
import com.jaldevel.drive.cloudimage.model.LogTag
import com.jaldevel.drive.cloudimage.model.MediaItem
import com.jaldevel.drive.cloudimage.model.MonthSectionItem
import com.jaldevel.drive.cloudimage.model.TimelineDisplayViewType
import com.jaldevel.drive.cloudimage.tag.model.ImageTagContract
import com.jaldevel.drive.cloudimage.ui.viewmodel.TimelineViewModel
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.preview.image.PreviewBeanLoaderParams
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.cloudfile.FileCategory
import com.jaldevel.drive.ui.preview.image.ImagePreviewExtras
import com.jaldevel.drive.ui.widget.EmptyView
import com.jaldevel.drive.viewmodel.BusinessViewModel
import com.jaldevel.drive.viewmodel.BusinessViewModelFactory
import com.jaldevel.drive.vip.VipManager
import com.jaldevel.drive.vip.ui.BusinessGuideActivity
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.FragmentUtils
import com.torsavio.united.core.os.ScreenMetrics
import com.torsavio.united.core.util.format.formatElapsedTime
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import com.torsavio.united.widget.visibleIf
import kotlin.math.roundToInt

/**
 * 标签下的图片和视频列表页面
 */

@Tag("TagMediaActivity")
internal class TagMediaActivity : BaseActivity() {

    /**
     * Extra keys shared by createIntent and the lazy tagName and tagId readers below, so the two
     * sides must use the same constants.
     */
    companion object {
        private const val PARAM_TAG_NAME = "param_tag_name"
        private const val PARAM_TAG_ID = "param_tag_id"

        /**
         * Builds the launch intent carrying the tag id and name; callers must use this instead of
         * a bare intent, or tagId falls back to -1 and tagName to null.
         */
        fun createIntent(context: Context, tagId: Long, tagName: String): Intent = Intent {
            minus(PARAM_TAG_ID, tagId)
            minus(PARAM_TAG_NAME, tagName)
        }.setClass(context, TagMediaActivity::class.java)
    }

    private val tagName: String? by lazy { intent.getStringExtra(PARAM_TAG_NAME) }
    /**
     * Read once on first use; a missing extra yields -1, which then flows unchanged into the
     * preview selection and the timeline query.
     */
    private val tagId: Long by lazy { intent.getLongExtra(PARAM_TAG_ID, -1) }

    private val viewModel: TagViewModel by lazy {
        getActivityViewModel<TagViewModel>()
    }

    /**
     * 配置RecyclerView的Adapter
     */
    private val config by lazy {
        initConfig()
    }

    /**
     * Opens the previewer at the tapped item: the loader params describe a query over the
     * tag-media uri for the current uid, filtered to this tag and sorted by date taken, newest
     * first, starting at posInDataBase, while positionInPagedList indexes into the snapshot of
     * rows already loaded.
     */
    private fun viewPicture(posInDataBase: Int, positionInPagedList: Int) {
        val path = ImageTagContract.tagMediaUri(AccountSession.getUid())
        val previewParams = PreviewBeanLoaderParams(
                path,
                CloudImageSession.isDesendOrderProjection(),
                ImageTagContract.tagId + " = $tagId",
                null,
                CloudMediaContract.DATE_TAKEN_COLUMN + " DESC",
                posInDataBase, 2)
        // Falls back to an empty list when the adapter or its paged list is not there yet, so the
        // preview call always gets a non-null list.
        val list = selectFragment.getAdapter()?.getCurrentList()?.snapshot() ?: listOf()
        getActivityViewModel<TimelineViewModel>()
                .previewImages(this, positionInPagedList, list, previewParams, ImagePreviewExtras())
    }

    /**
     * Both values are resolved lazily on first bind and then shared by every TagMediaDataHolder
     * through its activity reference.
     */
    private val defaultDrawable by lazy { resources.getDrawable(R.color.default_pic_bg) }
    private val whiteColor by lazy { ContextCompat.getColor(this, android.R.color.white) }

    /**
     * 使用inner类的原因：需要Activity中的defaultDrawable和whiteColor
     */
    inner class TagMediaDataHolder(
            itemView: View,
            private val activity: TagMediaActivity
    ) : PagedAdapter.ItemViewHolder(itemView) {

        /**
         * Looked up once per holder; the getters on this view return nullable children, hence the
         * safe calls in bind.
         */
        private val itemUniversal = itemView.findViewById<TimelineUniversalItemView>(R.id.universal_item_data)

        /**
         * Fills one grid cell: a null item is a placeholder row, so the cell is reset to a blank
         * thumbnail on white with every badge hidden; a MediaItem gets its thumbnail, video
         * duration, GIF badge and selection overlay.
         */
        override fun bind(index: Int,
                                     t: PagingItem?,
                                     isEditModel: Boolean,
                                     selectedStatus: SelectedStatus) {
            // The reset matters because holders are recycled; without it a placeholder would keep
            // the previous item's duration, GIF badge or selection mark.
            if (t == null) {
                itemUniversal.getTvDuration()?.gone()
                itemUniversal.getTvGif()?.gone()
                itemView.setBackgroundColor(activity.whiteColor)
                itemUniversal.getImgThumbnail()?.run {
                    show()
                    setImageDrawable(activity.defaultDrawable)
                }

                itemUniversal.getImgSelectedStatusView()?.gone()
                itemUniversal.getImgStatus()?.gone()
                return
            }

            // Any other PagingItem type leaves the cell as it was.
            if(t !is MediaItem) return

            val pcsFile = t.getMedia()
            val isGif = FileType.isSimpleGif(pcsFile.path)

            itemUniversal.getImgThumbnail()?.run {
                show()
                ImageLoader.loadThumbnail(
                        this,
                        activity,
                        pcsFile.path,
                        pcsFile.md5,
                        pcsFile.isLocalFile
                )
            }

            // The duration label shows only for videos with a positive duration, e.g. category
            // VIDEO with duration 0 stays hidden; the text is still set either way.
            itemUniversal.getTvDuration()?.run {
                visibleIf(pcsFile.category == FileCategory.VIDEO.ordinal
                && pcsFile.duration > 0)
                text = pcsFile.duration.formatElapsedTime(false)
                setTextColor(activity.whiteColor)
            }

            itemUniversal.getTvGif()?.run {
                this.visibleIf(isGif)
            }


            // Passes edit mode, selection and the configured column width to the shared animator,
            // which updates the selection view and thumbnail together; 0.04f is passed straight
            // through to it.
            selectedAnimalHelper.updateSelectedStatus(
                    isEditModel,
                    selectedStatus.isSelected,
                    itemView,
                    itemUniversal.getImgSelectedStatusView(),
                    itemUniversal.getImgThumbnail(),
                    config.getItemWidth(),
                    0.04f)
        }
    }

    /**
     * Holder for a date header row; the title and checkbox views are found once by
     * initSectionItemView and handed in.
     */
    inner class TagMediaSectionHolder(
            itemView: View,
            private val titleView: TextView,
            private val activity: TagMediaActivity,
            private val checkBox: ImageView) : PagedAdapter.ItemViewHolder(itemView) {

        override fun bind(index: Int,
                                     t: PagingItem?,
                                     isEditModel: Boolean,
                                     selectedStatus: SelectedStatus) {
            // Only MonthSectionItem rows are bound here; other types leave the header unchanged.
            if (t !is MonthSectionItem) return
            titleView.setTextColor(activity.run { resources.getColor(R.color.timeline_section_title) })
            // The header text is the string template filled with year, month and day as plain
            // numbers, with no zero padding.
            titleView.text = activity.getString(R.string.move_target_dir_title_TEMPLATE,
                    t.getYear().toString(), t.getMonth().toString(), t.getDay().toString())
            if (isEditModel) {
                checkBox.show()
            } else {
                checkBox.gone()
            }
            // The checkbox image level follows the section's selection status, so the header
            // drawable must define a level for each status value.
            checkBox.setImageLevel(selectedStatus.getStatus())
        }
    }

    private fun isSupportEditImageFile(): Boolean{
        selectFragment.getAdapter()?.getSelectedItems()?.firstOrNull()
        return false
    }

    /**
     * RecyclerView多选Animator的逻辑辅助类
     */
    private val selectedAnimalHelper = SelectionAnimator()

    /**
     * Created on first access in initView, which in turn forces config; the callbacks below tie
     * the fragment back to this activity.
     */
    private val selectFragment by lazy {
        SelectablePagingFragment(
                config,
                initSectionItemView(),
                initDataItemView(),
                onItemClickDelegate = { item: PagingItem, view: View, index: Int ->
                    if (item is MediaItem) {
                        // Only media rows open the preview; taps on date headers do nothing here.
                        viewPicture((item.getPositionInDatabase()), index)
                    }
                },
                onItemStatusChanged = {
                    onSelectedChanged()
                },
                editModelChanged = {
                    onEditModelChanged(it)
                },
                attachToRecyclerView = {
                    val observer = TimelineFastScrollerObserver(
                            this,
                            this,
                            viewModel.getShowDate(),
                            it,
                            {
                                // Fast-scroller date source: queries this tag's timeline at day
                                // granularity for the current uid, using an empty string when
                                // there is no uid; refresh() loads it as soon as the RecyclerView
                                // is attached.
                                CloudImageQuery(this).queryTagTimeline(tagId, AccountSession.getUid() ?: "",
                                        it,
                                        TimelineDisplayViewType.DAY)
                            })
                    observer.refresh()
                }
        )
    }

    /**
     * Edit mode swaps the back and multi-select icons for the Cancel and select-all texts and
     * shows the bottom toolbar; leaving it restores the icons and hides the toolbar.
     */
    private fun onEditModelChanged(isEditModel: Boolean) {
        if(isEditModel) {
            findViewById<NormalTitleBarView>(R.id.view_title).getLeftImageView().gone()
            findViewById<NormalTitleBarView>(R.id.view_title).getRightImageView().gone()
            findViewById<NormalTitleBarView>(R.id.view_title).getLeftTextView().show()
            findViewById<BottomToolsView>(R.id.view_bottom_tools).show()
            findViewById<NormalTitleBarView>(R.id.view_title).getRightTextView().show()

            // In edit mode the centre title is re-anchored between left_text and right_text with
            // 10dp margins, so a long selected-count string cannot run under the side texts; these
            // constraints are not reset when edit mode ends.
            val layoutParams = findViewById<NormalTitleBarView>(R.id.view_title).getCenterTextView().layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET
                layoutParams.leftToRight = R.id.left_text
                layoutParams.rightToLeft = R.id.right_text
                layoutParams.leftMargin = DeviceInfoUtils.dip2px(context, 10f)
                layoutParams.rightMargin = DeviceInfoUtils.dip2px(context, 10f)
                findViewById<NormalTitleBarView>(R.id.view_title).getCenterTextView().layoutParams = layoutParams
            }
        } else {
            findViewById<NormalTitleBarView>(R.id.view_title).getLeftImageView().show()
            findViewById<NormalTitleBarView>(R.id.view_title).getRightImageView().show()
            findViewById<NormalTitleBarView>(R.id.view_title).getLeftTextView().gone()
            // The title is put back to the tag name because onSelectedChanged replaced it with the
            // selected count.
            findViewById<NormalTitleBarView>(R.id.view_title).getCenterTextView().text = tagName
            findViewById<BottomToolsView>(R.id.view_bottom_tools).gone()
            findViewById<NormalTitleBarView>(R.id.view_title).getRightTextView().gone()
        }

    }

    /**
     * Runs after every selection change and on entering edit mode: the title shows the selected
     * count, with 0 when the adapter is missing.
     */
    private fun onSelectedChanged() {
        val selectedCount = (selectFragment.getAdapter())?.getSelectedItems()?.size ?: 0
        findViewById<NormalTitleBarView>(R.id.view_title).getCenterTextView().text = getString(R.string.selected_count_TEMPLATE, "$selectedCount")
        // The right text shows the select_all string when every item is selected and select_cancel
        // otherwise.
        if (selectFragment.getAdapter()?.isSelectedAll() == true) {
            findViewById<NormalTitleBarView>(R.id.view_title).getRightTextView().text = getString(R.string.select_all)
        } else {
            findViewById<NormalTitleBarView>(R.id.view_title).getRightTextView().text = getString(R.string.select_cancel)
        }

        findViewById<BottomToolsView>(R.id.view_bottom_tools).getBtnEdit().isEnabled = (selectedCount <= 1) && isSupportEditImageFile()
    }

    /**
     * Order matters: the fragment is added to bodyLayout first, creating it through the lazy
     * delegate before the title, toolbar and data observer use it; the view event is reported
     * last.
     */
    override fun initView() {
        FragmentUtils.addFragment(this, selectFragment, R.id.bodyLayout)
        initTitle()
        initBottomToolsView()
        initData()
        StatisticsLogger.reportEvent("view_tag_detail")
    }

    /**
     * Wires the title bar: the back icon finishes the activity, the Cancel text leaves selection
     * mode, the right text selects all and the multi-select icon enters selection mode; the texts
     * start hidden until onEditModelChanged shows them.
     */
    private fun initTitle() {
        findViewById<NormalTitleBarView>(R.id.view_title).getCenterTextView().text = tagName
        findViewById<NormalTitleBarView>(R.id.view_title).getLeftImageView().setOnClickListener {
            finish()
        }
        findViewById<NormalTitleBarView>(R.id.view_title).getLeftTextView().text = getString(R.string.cancel)
        findViewById<NormalTitleBarView>(R.id.view_title).getLeftTextView().setTextColor(resources.getColor(R.color.item_video_time))
        findViewById<NormalTitleBarView>(R.id.view_title).getLeftTextView().setOnClickListener {
            existSelectableMode()
        }
        findViewById<NormalTitleBarView>(R.id.view_title).getRightTextView().text = getString(R.string.select_cancel)
        findViewById<NormalTitleBarView>(R.id.view_title).getRightTextView().setOnClickListener {
            (selectFragment.getAdapter())?.selectAll()
        }
        findViewById<NormalTitleBarView>(R.id.view_title).getRightTextView().setTextColor(resources.getColor(R.color.item_video_time))
        findViewById<NormalTitleBarView>(R.id.view_title).getRightImageView().setImageResource(R.drawable.icon_title_multiple_select)
        findViewById<NormalTitleBarView>(R.id.view_title).getRightImageView().setOnClickListener {
            enterSelectableMode()
        }
        findViewById<NormalTitleBarView>(R.id.view_title).getRightImageView().show()
    }

    /**
     * Each toolbar button turns the selected rows into a list of CloudFile, keeping only MediaItem
     * rows so date headers are dropped, then hands it to CloudFileViewModel with a callback that
     * leaves selection mode.
     */
    private fun initBottomToolsView() {
        findViewById<BottomToolsView>(R.id.view_bottom_tools).getBtnDelete().show()
        findViewById<BottomToolsView>(R.id.view_bottom_tools).getBtnDownload().show()
        findViewById<BottomToolsView>(R.id.view_bottom_tools).getBtnShare().show()

        findViewById<BottomToolsView>(R.id.view_bottom_tools).getBtnDelete().setOnClickListener {
            val files = selectFragment.getAdapter()?.getSelectedItems()?.let { list->
                val newList = arrayListOf<CloudFile>()
                list.forEach {
                    (it as? MediaItem)?.getMedia()?.let {
                        newList.add(it)
                    }
                }
                return@let newList
            }?: return@setOnClickListener
            getActivityViewModel<CloudFileViewModel>()
                    .confirmAndDelete(
                            activity = this,
                            fileList = files,
                            delCallback = { existSelectableMode() })
        }

        findViewById<BottomToolsView>(R.id.view_bottom_tools).getBtnDownload().setOnClickListener {
            val files = selectFragment.getAdapter()?.getSelectedItems()?.let { list->
                val newList = arrayListOf<CloudFile>()
                list.forEach {
                    (it as? MediaItem)?.getMedia()?.let {
                        newList.add(it)
                    }
                }
                return@let newList
            }
            // Download and share act only when at least one media file is selected.
            if(!files.isNullOrEmpty()){
                getActivityViewModel<CloudFileViewModel>()
                        .download(this, files) {
                            existSelectableMode()
                        }
            }
        }

        findViewById<BottomToolsView>(R.id.view_bottom_tools).getBtnEdit().setOnClickListener {
            val files = selectFragment.getAdapter()?.getSelectedItems()?.let { list->
                val newList = arrayListOf<CloudFile>()
                list.forEach {
                    (it as? MediaItem)?.getMedia()?.let {
                        newList.add(it)
                    }
                }
                return@let newList
            }

            // Editing works on exactly one file; no selection or more than one does nothing.
            if(files.isNullOrEmpty() || files.size > 1){
                return@setOnClickListener
            }

            // VIP users edit directly; others are sent to the business guide screen with a fixed
            // scene code, or nothing happens if context is null.
            if (VipManager.isVip()) {
                getActivityViewModel<CloudFileViewModel>()
                        .edit(this, files) {
                            existSelectableMode()
                        }

            } else {
                BusinessGuideActivity.launch(context ?: return@setOnClickListener, scene = 10025)
            }
        }

        findViewById<BottomToolsView>(R.id.view_bottom_tools).getBtnShare().setOnClickListener {
            val files = selectFragment.getAdapter()?.getSelectedItems()?.let { list->
                val newList = arrayListOf<CloudFile>()
                list.forEach {
                    (it as? MediaItem)?.getMedia()?.let {
                        newList.add(it)
                    }
                }
                return@let newList
            }
            if(!files.isNullOrEmpty()){
                getActivityViewModel<CloudFileViewModel>()
                        .share(this, files) { existSelectableMode() }
            }
        }
    }

    /**
     * Observes the tag's media list for the activity lifecycle; every emission, including an empty
     * one, is passed to the fragment so the grid always matches the data.
     */
    private fun initData() {
        viewModel.getTagMediaList(tagId).observe(this, Observer {
            // An empty list shows the tag-specific empty view with its image and texts; any
            // non-empty list hides it again.
            if (it.size == 0) {
                findViewById<EmptyView>(R.id.empty_view).show()
                findViewById<EmptyView>(R.id.empty_view).setEmptyImage(R.drawable.icon_empty_type_tag)
                findViewById<EmptyView>(R.id.empty_view).setEmptyText(R.string.tag_album_empty)
                findViewById<EmptyView>(R.id.empty_view).setDescText(R.string.create_tag_empty_desc)
            } else {
                findViewById<EmptyView>(R.id.empty_view).gone()
            }
            selectFragment.updateDataSource(it)
        })
    }

    /**
     * 图片....代理
     */
    private fun initDataItemView(): ViewHolderFactory =
            object : ViewHolderFactory {
                override fun getViewType(): Int {
                    return R.layout.layout_item_tag_data
                }

                // The item layout must contain universal_item_data, which TagMediaDataHolder looks
                // up in its constructor.
                override fun createViewHolder(itemView: View): PagedAdapter.ItemViewHolder {
                    return TagMediaDataHolder(itemView, activity = this@TagMediaActivity)
                }

            }

    /**
     * Header factory: its layout must provide section_checkbox and tv_timeline_section_title.
     */
    private fun initSectionItemView(): ViewHolderFactory =
           object  : ViewHolderFactory{
                override fun createViewHolder(itemView: View): PagedAdapter.ItemViewHolder {
                    val checkBox = itemView.findViewById<ImageView>(R.id.section_checkbox)
                    val titleView = itemView.findViewById<TextView>(R.id.tv_timeline_section_title)
                    return TagMediaSectionHolder(itemView, titleView, activity = this@TagMediaActivity, checkBox = checkBox)
                }

                override fun getViewType(): Int {
                    return R.layout.item_tag_month_section
                }

            }

    /**
     * Sizes a four-column grid with one-dp borders between columns.
     */
    private fun initConfig(): PagedAdapter.AdapterConfig<PagingItem> {
        val context: Context = this
        val borderValue = 1f
        // The border is 1dp rounded to pixels, e.g. density 3 gives 3px; with a 1080px screen the
        // column width is (1080 - 3 * 3) / 4 = 1071 / 4 = 267 by integer division.
        val border = (context.resources.displayMetrics.density * borderValue).roundToInt()
        return PagedAdapter.AdapterConfig(
                multiColumnDecoration = true,
                lineCount = 4,
                borderWidth = (border),
                columnWidth = (ScreenMetrics.getScreenWidth(context) - border * (4 - 1)) / 4,
                mContext = context,
                logTag = com.jaldevel.drive.cloudimage.model.LogTag.create("TagMediaActivity")
        )
    }


    /**
     * While in edit mode, back only leaves selection mode; otherwise it closes the activity.
     */
    override fun onBackPressed() {
        if (selectFragment.getAdapter()?.isEditModel() == true)
            existSelectableMode()
        else
            super.onBackPressed()
    }

    /**
     * Turning edit mode off is expected to reach onEditModelChanged through the fragment's
     * editModelChanged callback, which restores the title bar.
     */
    private fun existSelectableMode() {
        selectFragment.getAdapter()?.setEditModel(false)
    }

    /**
     * onSelectedChanged is called straight away so the title and select-all text show the current
     * count at once.
     */
    private fun enterSelectableMode() {
        selectFragment.getAdapter()?.setEditModel(true)
        onSelectedChanged()
    }

    override fun getLayoutId()  = R.layout.activity_tag_media

    /**
     * Any Throwable from the framework's post-create or post-resume work is passed to
     * GaeaExceptionCatcher.handler instead of propagating.
     */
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

/**
 * Fetches a view model scoped to this activity through BusinessViewModelFactory, so repeated calls
 * for the same class return the same instance.
 */
private inline fun <reified VM : BusinessViewModel> FragmentActivity.getActivityViewModel(): VM {
    val curApplication = application
    // The factory needs the BaseApplication instance; any other Application type raises
    // IllegalStateException naming it.
    if (curApplication !is BaseApplication) {
        throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
    }
    return ViewModelProvider(this, BusinessViewModelFactory.getInstance(curApplication)).get(VM::class.java)
}
