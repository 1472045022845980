/*
 * Shows the media under one tag as a four-column paged grid grouped into day sections, with a
 * multi-select mode. The activity starts from the Intent that getIntent builds, which carries the
 * tag id and name. initView puts a SelectablePagingFragment into the layout, wires the title bar
 * and bottom toolbar, and then observes the tag's media list from TagViewModel, passing every
 * emission to the fragment. The fragment's callbacks drive the rest of the screen: edit-mode
 * changes switch title and toolbar views, selection changes update the count and select-all label,
 * and preview clicks open a viewer that re-queries the tag's media. The nested view holders read
 * the activity's lazily built drawable, color, config and animation helper.
 */
package com.cyviren.compass.cloudimage.tag.ui

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.FragmentUtils
import com.torsavio.united.core.os.ScreenUtils
import com.torsavio.united.core.util.time.TimeUtils
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.imageloader.loadThumbnail
import com.cyviren.compass.business.widget.TimelineFastScrollerObserver
import com.cyviren.compass.business.widget.TimelineSelectedAnimalHelper
import com.cyviren.compass.business.widget.paging.PageDelayProvider
import com.cyviren.compass.business.widget.paging.SelectablePagingAdapter
import com.cyviren.compass.business.widget.paging.SelectablePagingFragment
import com.cyviren.compass.business.widget.paging.SelectedStatus
import com.cyviren.compass.business.widget.paging.TimelineUniversalItemView
import com.cyviren.compass.business.widget.paging.ViewHolderFactory
import com.cyviren.compass.cloudimage.cursor.CloudMediaProjections
import com.cyviren.compass.cloudimage.domain.TimelineRepository
import com.cyviren.compass.cloudimage.model.CloudMediaContract
import com.cyviren.compass.cloudimage.model.TimelineDiffConfig
import com.cyviren.compass.cloudimage.model.TimelineDisplayViewType
import com.cyviren.compass.cloudimage.model.TimelineMediaItem
import com.cyviren.compass.cloudimage.model.TimelineSection
import com.cyviren.compass.cloudimage.tag.model.ImageTagContract
import com.cyviren.compass.cloudimage.ui.viewmodel.TimelineViewModel
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.cyviren.compass.preview.image.PreviewBeanLoaderParams
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.cloudfile.FileCategory
import com.cyviren.compass.ui.preview.image.ImagePreviewExtras
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.ui.BusinessGuideActivity
import kotlinx.android.synthetic.main.cloud_image_activity_tag_media.*
import kotlin.math.roundToInt

/**
 * Activity for the media of one tag. The tag's id and name come only from the launch intent, so it
 * is started with the Intent from getIntent.
 */
@Tag("TagMediaActivity")
class TagMediaActivity : BaseActivity() {

    /**
     * 用于选择动画的 helper
     */
    private val selectedAnimalHelper = TimelineSelectedAnimalHelper()

    /**
     * Placeholder image that MediaViewHolder shows for null items. It is built from a color
     * resource once, on first use, and shared by all cells.
     */
    private val defaultDrawable: Drawable by lazy {
        resources.getDrawable(R.color.ic_default_image)
    }

    /**
     * White color resolved once and reused on every MediaViewHolder bind, both for the placeholder
     * background and for the duration text.
     */
    private val whiteColor: Int by lazy {
        ContextCompat.getColor(this, android.R.color.white)
    }

    /**
     * Title text for the screen. It is null when the extra is absent, and then the title stays
     * blank.
     */
    private val tagName: String? by lazy {
        intent.getStringExtra(PARAM_TAG_NAME)
    }

    /**
     * Tag id used to load the list, the fast-scroller sections and the preview query. It is -1
     * when the launch intent carries no id.
     */
    private val tagId: Long by lazy {
        intent.getLongExtra(PARAM_TAG_ID, -1L)
    }

    /**
     * view model
     */
    private val viewModel: TagViewModel by lazy {
        // AppViewModelFactory is given the BaseApplication instance, so any other Application type
        // throws IllegalStateException. The same guard repeats everywhere a view model is fetched
        // below.
        val curApplication = application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication))
            .get(TagViewModel::class.java)
    }

    /**
     * Lazy because initConfig reads resources and screen width from the activity. MediaViewHolder
     * later reads itemViewHeight from this config.
     */
    private val config: SelectablePagingAdapter.SelectionConfig<PageDelayProvider> by lazy {
        initConfig()
    }

    /*相册Fragment*/
    private val selectFragment: SelectablePagingFragment<PageDelayProvider> by lazy {
        // A single lazily created fragment that initView, the title-bar clicks and the toolbar all
        // share. Its adapter holds the selection state that every handler reads.
        SelectablePagingFragment(
            config,
            initSectionItemView(),
            initDataItemView(),
            onPreviewClick = { item: PageDelayProvider, itemView, position ->
                if (item is TimelineMediaItem) {
                    // item.offset is the row's position in the database query, while position is
                    // its index in the paged list. viewPicture takes both.
                    viewPicture(item.offset, position)
                }
            },
            onSelectedChanged = {
                // 多选状态或单选状态发生改变
                onSelectedChanged()
            },
            onEditModelChanged = {
                // 是否进入编辑模式
                onEditModelChanged(it)
            },
            onViewCreated = { recyclerView: RecyclerView ->
                TimelineFastScrollerObserver(
                    this,
                    this,
                    viewModel.pagingState,
                    recyclerView
                ) {
                    // Once the RecyclerView exists, the fast scroller loads day-based section data
                    // for this tag with the current access token (empty string if none) and
                    // refreshes right away.
                    TimelineRepository(this).getFastScrollerSectionFromTag(tagId, Account.accessToken.orEmpty(), it, TimelineDisplayViewType.DAY)
                }.refresh()
            }
        )
    }

    /**
     * Turns on multi-select and then calls onSelectedChanged, so the title shows the count (0 on
     * entry) without waiting for a selection event.
     */
    private fun enterSelectableMode() {
        selectFragment.adapter?.setMultiSelected(true)
        onSelectedChanged()
    }

    /**
     * Called by cancel, by back and by each toolbar action's completion callback. If the fragment
     * has not created its adapter yet, the safe call does nothing.
     */
    private fun existSelectableMode() {
        selectFragment.adapter?.setMultiSelected(false)
    }

    /**
     * Each toolbar handler maps the adapter's selected items to their media, dropping section
     * headers and anything that is not a TimelineMediaItem. It passes that list to
     * CloudFileViewModel, whose completion callback leaves selection mode.
     */
    private fun initBottomToolsView() {
        view_bottom_tools.btnDelete.show()
        view_bottom_tools.btnDownload.show()
        view_bottom_tools.btnShare.show()
        view_bottom_tools.btnDelete.setOnClickListener {
            selectFragment.adapter?.selectedItems?.map { item -> (item as? TimelineMediaItem)?.media }
                ?.filterNotNull()?.let {
                    val curApplication = application
                    if (curApplication !is BaseApplication) {
                        throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
                    }
                    ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication))
                        .get(CloudFileViewModel::class.java).delete(this, it) {
                            existSelectableMode()
                        }
                }
        }
        view_bottom_tools.btnDownload.setOnClickListener {
            selectFragment.adapter?.selectedItems?.map { item -> (item as? TimelineMediaItem)?.media }
                ?.filterNotNull()?.let {
                    // If only non-media rows are selected, the list is empty and download does
                    // nothing.
                    if (it.isEmpty()) {
                        return@let
                    }
                    val curApplication = application
                    if (curApplication !is BaseApplication) {
                        throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
                    }
                    ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication))
                        .get(CloudFileViewModel::class.java).download(this, it) {
                            existSelectableMode()
                        }
                }
        }
        view_bottom_tools.btnEdit.setOnClickListener {
            selectFragment.adapter?.selectedItems?.map { item -> (item as? TimelineMediaItem)?.media }
                ?.filterNotNull()?.let {
                    // Editing takes exactly one media item. With zero items or two or more, the
                    // click returns without action.
                    if (it.isEmpty() || it.size > 1) {
                        return@let
                    }
                    // Non-VIP users go to the guide screen instead of the editor, with 10025
                    // passed as both request code and source.
                    if (VipInfoManager.isVip()) {
                        val curApplication = application
                        if (curApplication !is BaseApplication) {
                            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
                        }
                        ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication))
                            .get(CloudFileViewModel::class.java).openPictureEditor(this, it) {
                                existSelectableMode()
                            }
                    } else {
                        getContext()?.apply {
                            BusinessGuideActivity.startSceneGuide(
                                this,
                                requestCode = 10025,
                                from = 10025
                            )
                        }
                    }
                }
        }
        view_bottom_tools.btnShare.setOnClickListener {
            selectFragment.adapter?.selectedItems?.map { item -> (item as? TimelineMediaItem)?.media }
                ?.filterNotNull()?.let {
                    if (it.isEmpty()) {
                        return@let
                    }
                    val curApplication = application
                    if (curApplication !is BaseApplication) {
                        throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
                    }
                    ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication))
                        .get(CloudFileViewModel::class.java).share(this, it, false) {
                            existSelectableMode()
                        }
                }
        }
    }

    private fun initConfig(): SelectablePagingAdapter.SelectionConfig<PageDelayProvider> {
        // One density-scaled pixel is used as the divider width, for example 3 px at density 3.0.
        val baseDivider = (resources.displayMetrics.density * 1f).roundToInt()
        return SelectablePagingAdapter.SelectionConfig(
            context = this,
            diffConfig = TimelineDiffConfig.createDiffConfig("TagMediaActivity"),
            itemDividerWidth = baseDivider,
            multiSelected = true,
            spanSize = 4,
            itemViewHeight = (ScreenUtils.getScreenWidth(this) - baseDivider * 3) / 4
        )
    }

    /*初始化数据*/
    private fun initData() {
        // Each emitted list replaces the fragment's data. An empty list shows the empty view with
        // its image and texts, and any other list hides it, so the empty view always follows the
        // latest emission.
        viewModel.createTagMediaList(tagId).observe(this,{
            if (it.size == 0){
                empty_view.show()
                empty_view.setEmptyImage(R.drawable.empty_app)
                empty_view.setEmptyText(R.string.app_empty_tip)
                empty_view.setDescText(R.string.get_file_error_and_click_to_refresh)
            }else{
                empty_view.hide()
            }
            selectFragment.updateDataSource(it)
        })
    }

    /*具体相册item样式*/
    private fun initDataItemView(): ViewHolderFactory {
        // Factory for media cells. Its viewType is the layout id, which lets the adapter pair this
        // layout with MediaViewHolder.
        return object : ViewHolderFactory {
            override val viewType: Int get() = R.layout.item_universal_timeline_data

            override fun createViewHolder(itemView: View): SelectablePagingAdapter.SelectableViewHolder {
                return MediaViewHolder(itemView, this@TagMediaActivity)
            }
        }
    }

    /*计数item样式*/
    private fun initSectionItemView(): ViewHolderFactory {
        // Factory for day headers. The checkbox and date views are looked up once here and handed
        // to SectionViewHolder, so bind does no lookups.
        return object : ViewHolderFactory {
            override val viewType: Int get() = R.layout.item_universal_timeline_section

            override fun createViewHolder(itemView: View): SelectablePagingAdapter.SelectableViewHolder {
                val imgCheckBox: ImageView = itemView.findViewById(R.id.img_checkbox)
                val tvDate: TextView = itemView.findViewById(R.id.tv_date)
                return SectionViewHolder(
                    itemView,
                    tvDate,
                    this@TagMediaActivity, imgCheckBox
                )
            }
        }
    }


    /*初始化标题栏*/
    private fun initTitle() {
        // The cancel and select-all texts are set up here but only appear once
        // onEditModelChanged(true) shows them.
        view_title.centerTextView.text = tagName
        view_title.leftImageView.setOnClickListener {
            finish()
        }
        view_title.leftTextView.text = getString(R.string.cancel)
        view_title.leftTextView.setTextColor(resources.getColor(R.color.color_06a6e5))
        view_title.leftTextView.setOnClickListener {
            existSelectableMode()
        }

        view_title.rightTextView.text = getString(R.string.select_all)
        // Selects or clears everything. The label itself is rewritten in onSelectedChanged.
        view_title.rightTextView.setOnClickListener {
            selectFragment.adapter?.toggleSelectAll()
        }
        view_title.rightTextView.setTextColor(resources.getColor(R.color.color_06a6e5))
        view_title.rightImageView.setImageResource(R.drawable.bg_dn_common_titlebar_btn_select)
        // The select icon enters multi-select mode and is hidden while editing.
        view_title.rightImageView.setOnClickListener {
            enterSelectableMode()
        }
        view_title.rightImageView.show()
    }

    private fun isSupportEditImageFile(): Boolean {
        // The first selected item is read but not inspected; editing is always reported as unsupported
        selectFragment.adapter?.selectedItems?.firstOrNull()
        return false
    }

    /**
    是否进入多选模式 or 退出多选模式
     */
    private fun onEditModelChanged(it: Boolean) {
        // In edit mode the title is re-anchored between the cancel and select-all texts with 10 dp
        // margins on each side. Leaving edit mode restores the tag name and the icons and hides
        // the toolbar.
        if (it) {
            // 编辑
            view_title.leftImageView.hide()
            view_title.rightImageView.hide()
            view_title.leftTextView.show()
            view_bottom_tools.show()
            view_title.rightTextView.show()
            // The constraints change only when the title sits in a ConstraintLayout. Otherwise the
            // cast yields null and the layout is left as it is.
            val layoutParams = view_title.centerTextView.layoutParams as? ConstraintLayout.LayoutParams
            if (layoutParams != null) {
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET
                layoutParams.leftToRight = R.id.title_bar_left_tv
                layoutParams.rightToLeft = R.id.title_bar_right_tv
                layoutParams.leftMargin = DeviceInfoUtils.dpToPx(getContext(), 10F)
                layoutParams.rightMargin = DeviceInfoUtils.dpToPx(getContext(), 10F)
                view_title.centerTextView.layoutParams = layoutParams
            }
        } else {
            view_title.leftImageView.show()
            view_title.rightImageView.show()
            view_title.leftTextView.hide()
            view_title.centerTextView.text = tagName
            view_bottom_tools.hide()
            view_title.rightTextView.hide()
        }
    }

    /**
    多选模式下，选中item发生变化
     */
    private fun onSelectedChanged() {
        // The count falls back to 0 while there is no adapter.
        val selectedItems = selectFragment.adapter?.selectedItems
        val size = selectedItems?.size ?: 0
        view_title.centerTextView.text = getString(R.string.selected_num_formatter, size.toString())
        // The right label reads cancel-all only when the adapter reports every item selected, and
        // reads select-all otherwise.
        if (selectFragment.adapter?.isSelectedAll() == true) {
            view_title.rightTextView.text = getString(R.string.bcs_cancel_all)
        } else {
            view_title.rightTextView.text = getString(R.string.select_all)
        }
        // Edit is enabled only when at most one item is selected and isSupportEditImageFile
        // returns true.
        view_bottom_tools.btnEdit.isEnabled =
            size <= 1 && isSupportEditImageFile()
    }

    /*查看大图*/
    private fun viewPicture(posInDataBase: Int, positionInPagedList: Int) {
        // The preview runs its own query on the tag media URI for the current token: filtered by
        // this tag id, using the cloud projection, sorted newest first by date taken, and opened
        // at posInDataBase. type = 2 is passed as is.
        val queryUri = ImageTagContract.tagMediaUri.invoke(Account.accessToken)
        val selection = "${ImageTagContract.tagIdColumn} = $tagId"
        val previewBeanLoaderParams = PreviewBeanLoaderParams(
            uri = queryUri,
            projection = CloudMediaProjections.cloudProjection,
            selection = selection,
            selectionArgs = null,
            sort = "${CloudMediaContract.DATE_TAKEN} DESC",
            position = posInDataBase,
            type = 2
        )
        // The currently loaded paged items, or an empty list when there is no adapter, go to the
        // preview along with positionInPagedList.
        val keys = selectFragment.adapter?.currentList?.snapshot() ?: emptyList()
        val curApplication = application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication))
            .get(TimelineViewModel::class.java)
            .openImagePreview(this, positionInPagedList, keys, previewBeanLoaderParams, ImagePreviewExtras())
    }

    override fun getLayoutId(): Int {
        return R.layout.cloud_image_activity_tag_media
    }

    /**
     * Adds the fragment into fl_container, wires the title and toolbar, starts observing data and
     * reports the view event. initData's observer feeds the same lazily created fragment that is
     * added here.
     */
    override fun initView() {
        FragmentUtils.replaceFragment(this, selectFragment, R.id.fl_container)
        initTitle()
        initBottomToolsView()
        initData()
        StatisticsReporter.report("view_tag_detail")
    }

    /**
     * In multi-select mode, back only leaves selection mode. A further back then finishes the
     * activity.
     */
    override fun onBackPressed() {
        if (selectFragment.adapter?.isMultiSelected() == true) {
            existSelectableMode()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Any exception from the superclass call is caught and passed to GaeaExceptionCatcher.handler
     * instead of propagating. onPostResume does the same.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        runCatching {
            super.onPostCreate(savedInstanceState)
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun onPostResume() {
        runCatching {
            super.onPostResume()
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    /**
     * Header row for one day. It shows month, day and item count and, in multi-select mode, a
     * checkbox whose image level reflects the section's selection status.
     */
    class SectionViewHolder(
        itemView: View,
        private val tvDate: TextView,
        private val activity: TagMediaActivity,
        private val imgCheckBox: ImageView
    ) : SelectablePagingAdapter.SelectableViewHolder(itemView) {
        override fun bind(position: Int, item: PageDelayProvider?, multiSelected: Boolean, selectedStatus: SelectedStatus) {
            // Items that are not sections return early and leave the row unchanged.
            val d = (item as? TimelineSection) ?: return
            tvDate.setTextColor(activity.resources.getColor(R.color.black_333333))
            tvDate.text = activity.getString(
                R.string.cloud_image_date_section_text,
                d.month.toString(),
                d.day.toString(),
                d.count.toString()
            )
            //处理多选逻辑
            if (multiSelected) {
                imgCheckBox.show()
            } else {
                imgCheckBox.hide()
            }
            // The level is set even while the checkbox is hidden, so it already shows the right
            // state when multi-select makes it visible.
            imgCheckBox.setImageLevel(selectedStatus.status)
        }
    }

    /**
     * Grid cell for one media item. It binds the thumbnail, the video duration, the GIF badge and
     * the selection animation.
     */
    class MediaViewHolder(itemView: View, private val activity: TagMediaActivity) : SelectablePagingAdapter.SelectableViewHolder(itemView) {
        private val timelineItemView: TimelineUniversalItemView = itemView.findViewById(R.id.itemView)
        override fun bind(position: Int, item: PageDelayProvider?, multiSelected: Boolean, selectedStatus: SelectedStatus) {
            // A null item gets a placeholder state: overlays and selection views hidden, white
            // background, and the shared default drawable in the thumbnail.
            if (item == null) {
                timelineItemView.tvDuration?.hide()
                timelineItemView.tvGif?.hide()
                itemView.setBackgroundColor(activity.whiteColor)
                timelineItemView.imgThumbnail?.let {
                    it.show()
                    it.setImageDrawable(activity.defaultDrawable)
                }
                timelineItemView.imgSelectedStatusView?.hide()
                timelineItemView.imgStatus?.hide()
                return
            }
            if (item is TimelineMediaItem) {
                val media = item.media
                // The GIF badge is decided from the media path alone.
                val isGif = FileType.isSimpleGif(media.path)
                timelineItemView.imgThumbnail?.let {
                    it.show()
                    it.loadThumbnail(
                        activity, media.path, media.md5, media.isLocalFile()
                    )
                }
                timelineItemView.tvDuration?.apply {
                    // The duration shows only for media in the video category with a positive
                    // duration. The text is still formatted when hidden.
                    val isVideoSet = media.category == FileCategory.VIDEO.ordinal && media.duration > 0
                    setVisible(isVideoSet)
                    text = TimeUtils.formatDuration(media.duration, false)
                    setTextColor(activity.whiteColor)
                }
                timelineItemView.tvGif?.setVisible(isGif)
                // The shared helper draws the selection state, sized from the configured cell
                // height with a factor of 0.04.
                activity.selectedAnimalHelper.updateSelection(
                    multiSelected, selectedStatus.isSelected(), itemView,
                    timelineItemView.imgSelectedStatusView, timelineItemView.imgThumbnail, activity.config.itemViewHeight, 0.04f
                )
            }
        }
    }

    companion object {

        /**
         * tagName and tagId read these keys. getIntent writes the same strings as literals.
         */
        private const val PARAM_TAG_ID: String = "param_tag_id"
        private const val PARAM_TAG_NAME: String = "param_tag_name"

        /**
         * Builds the launch intent with the tag id and name under keys equal to PARAM_TAG_ID and
         * PARAM_TAG_NAME, then targets TagMediaActivity.
         */
        fun getIntent(context: Context, tagId: Long, tagName: String): Intent {
            val intent = Intent {
                "param_tag_id" - tagId
                "param_tag_name" - tagName
            }
            intent.setClass(context, TagMediaActivity::class.java)
            return intent
        }

    }

}
