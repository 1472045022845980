/*
 * Shows the local images supplied by the view model's backup media list in a four-column paged
 * grid grouped into day sections, lets the user multi-select items and upload them to the album
 * backup directory, and opens an image preview on tap. initView attaches the lazily built
 * selectable paging fragment, which in turn builds the selection config, the item factories and
 * the header with its backup-state observer. It then wires the title bar, the bottom upload bar
 * and the LiveData that feeds the fragment, and shows a loading state until the first list
 * arrives. The adapter's multi-select state drives the chrome: onEditModelChanged swaps the
 * title-bar controls and the bottom bar, and onSelectedChanged rewrites the selection count. The
 * nested view holders bind rows and sections using colours, drawables, config and the selection
 * animation helper held by the activity.
 */
package com.cyviren.compass.cloudimage.ui

import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.kernel.android.util.deviceinfo.DisplayUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.ScreenUtils
import com.torsavio.united.core.os.replaceFragment
import com.torsavio.united.core.util.time.TimeUtils
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.setVisibilitySafely
import com.torsavio.united.widget.show
import com.torsavio.united.widget.textview.setTextViewTopDrawable
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.albumbackup.AlbumBackupConstants
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig
import com.cyviren.compass.base.imageloader.ImageViewLoader
import com.cyviren.compass.business.widget.MediaTypes
import com.cyviren.compass.business.widget.TimelineFastScrollerObserver
import com.cyviren.compass.business.widget.TimelineSelectedAnimalHelper
import com.cyviren.compass.business.widget.paging.HeaderViewHolderFactory
import com.cyviren.compass.business.widget.paging.PagingItem
import com.cyviren.compass.business.widget.paging.SelectablePagingAdapter
import com.cyviren.compass.business.widget.paging.SelectablePagingFragment
import com.cyviren.compass.business.widget.paging.SelectedStatus
import com.cyviren.compass.business.widget.paging.TimelineUniversalItemView
import com.cyviren.compass.business.widget.paging.ViewHolderFactory
import com.cyviren.compass.cloudimage.bus.ICloudImageBus
import com.cyviren.compass.cloudimage.cursor.CloudMediaProjections
import com.cyviren.compass.cloudimage.domain.TimelineRepository
import com.cyviren.compass.cloudimage.model.CloudMediaContract
import com.cyviren.compass.cloudimage.model.LocalMediaContract
import com.cyviren.compass.cloudimage.model.TimelineDiffConfig
import com.cyviren.compass.cloudimage.model.TimelineDisplayViewType
import com.cyviren.compass.cloudimage.model.TimelineMediaItem
import com.cyviren.compass.cloudimage.model.TimelineSection
import com.cyviren.compass.cloudimage.ui.viewmodel.LocalMediaListViewModel
import com.cyviren.compass.cloudimage.ui.viewmodel.TimelineViewModel
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.preview.image.PreviewBeanLoaderParams
import com.cyviren.compass.ui.cloudfile.FileCategory
import com.cyviren.compass.ui.preview.image.ImagePreviewExtras
import com.cyviren.compass.viewmodel.AppViewModelFactory
import kotlinx.android.synthetic.main.cloud_image_activity_local_media_backup.*
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import kotlin.math.roundToInt

/**
 * 本地待备份的照片列表
 */
@Tag("LocalMediaBackupListActivity")
internal class LocalMediaBackupListActivity : BaseActivity() {

    /**
     * Scoped to this activity through the app-wide factory, so later ViewModelProvider lookups
     * with the same owner and class return this same instance; first access throws
     * IllegalStateException when the application is not a BaseApplication.
     */
    private val viewModel: LocalMediaListViewModel by lazy {
        val curApplication = application
        if (curApplication is BaseApplication) {
            val factory = AppViewModelFactory.getInstance(curApplication)
            ViewModelProvider(this, factory)[LocalMediaListViewModel::class.java]
        } else {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
    }

    /**
     * Built on first use, which is normally during construction of selectFragment inside initView,
     * so the screen width is read once per activity instance.
     */
    private val config: SelectablePagingAdapter.SelectionConfig<PagingItem> by lazy {
        initConfig()
    }

    /**
     * Placeholder image that DataItemViewHolder shows for null paging items that have not loaded
     * yet.
     */
    private val defaultDrawable: Drawable by lazy {
        resources.getDrawable(R.color.ic_default_image)
    }

    /**
     * Background and duration-text colour shared by every data item holder, resolved once rather
     * than on each bind.
     */
    private val whiteColor: Int by lazy {
        ContextCompat.getColor(this, android.R.color.white)
    }

    /**
     * One helper instance is shared by all data item holders so their selection animations behave
     * the same way.
     */
    private val selectedAnimalHelper = TimelineSelectedAnimalHelper()

    /**
     * Evaluating this inflates the header and registers its LiveData observer with this activity
     * as lifecycle owner, so it must run after the activity is created; selectFragment pulls it in
     * during initView.
     */
    private val headerViewFactory: HeaderViewHolderFactory by lazy {
        initHeaderViewFactory()
    }

    /**
     * Central component: it owns the adapter whose selection and multi-select state the rest of
     * the activity queries through selectFragment.adapter, which stays null until the fragment has
     * created it, hence the null-safe calls everywhere.
     */
    private val selectFragment by lazy {
        SelectablePagingFragment(
            config,
            initSectionItemView(),
            initDataItemView(),
            headerViewFactory,
            onViewCreated = { recyclerView ->
                TimelineFastScrollerObserver(
                    context = this,
                    lifecycleOwner = this,
                    timelineFilterLiveData = viewModel.filter,
                    recyclerView = recyclerView,
                    getSectionData = { filter ->
                        TimelineRepository(this).getFastScrollerSectionFromLocal(
                            Account.getAccessToken() ?: "",
                            filter,
                            true,
                            TimelineDisplayViewType.DAY,
                        )
                    }
                ).refresh()
            },
            onPreviewClick = { item, itemView, position ->
                when (item) {
                    is TimelineMediaItem -> {
                        // The item's offset is passed as its position in the database query and
                        // the adapter position as the start position in the paged list; the
                        // preview needs both to line up the loaded data with what is on screen.
                        viewPicture(item.offset, position)
                    }
                }
            },
            onSelectedChanged = this::onSelectedChanged,
            onEditModelChanged = this::onEditModelChanged
        )
    }

    /**
     * Layout holding view_title, view_bottom_tools, empty_view and the fl_container that receives
     * the paging fragment.
     */
    override fun getLayoutId(): Int = R.layout.cloud_image_activity_local_media_backup

    /**
     * Any Throwable from the superclass post-create step is handed to the exception handler
     * instead of propagating and ending the activity.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Same guard as onPostCreate, applied to the post-resume callback.
     */
    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Turning multi-select on in the adapter leads to the onEditModelChanged callback, which
     * updates the title bar and shows the bottom tools.
     */
    private fun enterSelectableMode() {
        selectFragment.adapter?.setMultiSelected(true)
    }

    /**
     * Turns multi-select off; used by the cancel text, the back key and after an upload has
     * started.
     */
    private fun existSelectableMode() {
        selectFragment.adapter?.setMultiSelected(false)
    }

    /**
     * Shows the upload button and wires it to upload the media of the currently selected items.
     */
    private fun initBottomToolsView() {
        view_bottom_tools.btnUpload.show()
        view_bottom_tools.btnUpload.setOnClickListener {
            // Section headers can be selected together with media, so only TimelineMediaItem
            // entries are kept and any without media are dropped; with no adapter the result is
            // null.
            val selectItemArray =
                selectFragment.adapter?.selectedItems?.filterIsInstance<TimelineMediaItem>()
                    ?.mapNotNull { it.media }

            // A null or empty selection does nothing, so tapping upload without any media selected
            // leaves the edit mode as it is.
            if (!selectItemArray.isNullOrEmpty()) {
                val curApplication = application
                val viewModel: LocalMediaListViewModel = if (curApplication is BaseApplication) {
                    val factory = AppViewModelFactory.getInstance(curApplication)
                    ViewModelProvider(this@LocalMediaBackupListActivity, factory).get(
                        LocalMediaListViewModel::class.java
                    )
                } else {
                    throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
                }

                // The activity is passed along with the media list and target directory to the
                // view model's upload call.
                viewModel.uploadToPath(AlbumBackupConstants.ALBUM_BACKUP_DIR, selectItemArray, this)

                // Leaving multi-select after the upload call also triggers
                // onEditModelChanged(false), which hides the bottom tools.
                selectFragment.adapter?.setMultiSelected(false)
            }
        }
    }

    /**
     * Square cells sized so four columns plus three one-dp dividers fill the screen width; the
     * cell height is reused by the selection animation.
     */
    private fun initConfig(): SelectablePagingAdapter.SelectionConfig<PagingItem> {
        val spaceWidth = (resources.displayMetrics.density * 1f).roundToInt()
        val spanSize = 4
        val realWidth = ScreenUtils.getScreenWidth(this)
        // Example: density 3 gives spaceWidth 3; on a 1080 px wide screen itemHeight = (1080 - 3 *
        // 3) / 4 = 1071 / 4 = 267 px with integer division.
        val itemHeight = (realWidth - spaceWidth * (spanSize - 1)) / spanSize
        return SelectablePagingAdapter.SelectionConfig(
            context = this,
            diffConfig = TimelineDiffConfig.createDiffConfig("LocalMediaBackupListActivity"),
            itemDividerWidth = spaceWidth,
            multiSelected = true,
            spanSize = spanSize,
            itemViewHeight = itemHeight,
        )
    }

    /**
     * Restricts the view model filter to images, then pushes each new list into the fragment and
     * toggles the empty view.
     */
    private fun initData() {
        viewModel.filter.setMediaType(MediaTypes.TYPE_IMAGE)
        viewModel.localBackupMediaLiveData.observe(this) {
            // On an empty list the empty view is configured and shown and the select button is
            // hidden, since there is nothing to select.
            if (it.size == 0) {
                updateEmptyView()
                empty_view.show()
                view_title.rightImageView.gone()
            } else {
                empty_view.gone()
                // With data, the select button is visible only outside multi-select; before the
                // adapter exists the fallback true makes it visible.
                view_title.rightImageView.setVisibilitySafely(
                    selectFragment.adapter?.isMultiSelected()?.not() ?: true
                )
            }
            // The fragment is updated for empty and non-empty lists alike, so an emptied list also
            // clears the grid.
            selectFragment.updateDataSource(it)
        }
    }

    /**
     * The layout id doubles as the view type, which the adapter uses to match this factory to the
     * item rows.
     */
    private fun initDataItemView(): ViewHolderFactory {
        return object : ViewHolderFactory {
            override val viewType: Int = R.layout.item_universal_timeline_data
            override fun createViewHolder(itemView: View): SelectablePagingAdapter.SelectableViewHolder {
                return DataItemViewHolder(itemView, this@LocalMediaBackupListActivity)
            }
        }
    }

    /**
     * The header is inflated once and its widgets captured here, so the observer below can update
     * them directly as the bus count changes.
     */
    private fun initHeaderViewFactory(): HeaderViewHolderFactory {
        val headerView =
            LayoutInflater.from(this).inflate(R.layout.view_local_media_header, null)
        val backupProcessing: ProgressBar = headerView.findViewById(R.id.item_backup_processing)
        val tvBackup: TextView = headerView.findViewById(R.id.tv_backup)

        // Tapping the backup status opens the upload transfer list when photo auto backup is on,
        // otherwise the backup settings screen.
        headerView.findViewById<LinearLayout>(R.id.view_backup_status).setOnClickListener {
            if (AlbumBackupConfig().isPhotoAutoBackup) {
                DriveContext.startTransferListTabUploadActivity(this@LocalMediaBackupListActivity)
            } else {
                DriveContext.startBackupSettingActivityFromTimeline(this@LocalMediaBackupListActivity)
            }
        }

        // The observer is only attached when the bus component and its LiveData are both
        // available; otherwise the header keeps its inflated default look.
        BaseApplication.getInstance2().busable.getBusComponent(ICloudImageBus::class.java)?.getCountLiveData()?.observe(
            this
        ) {
            when (it) {
                // Value 5 hides the progress bar and shows the backup icon with the open-backup
                // text.
                5 -> {
                    backupProcessing.gone()
                    tvBackup.apply {
                        setTextViewTopDrawable(R.drawable.icon_timeline_backup)
                        text = this@LocalMediaBackupListActivity.context.getString(
                            R.string.cloud_local_media_open_backup
                        )
                    }
                }

                // Values 3 and 1 show the progress bar, clear the top drawable and show the pause
                // text.
                3, 1 -> {
                    backupProcessing.show()
                    tvBackup.apply {
                        setTextViewTopDrawable(0)
                        text = this@LocalMediaBackupListActivity.context.getString(
                            R.string.cloud_local_media_backup_pause
                        )
                    }
                }

                else -> {
                    // Any other value shows the backup icon with the start-backup text and no
                    // progress bar.
                    backupProcessing.gone()
                    tvBackup.apply {
                        setTextViewTopDrawable(R.drawable.icon_timeline_backup)
                        text = this@LocalMediaBackupListActivity.context.getString(
                            R.string.cloud_local_media_backup_start
                        )
                    }
                }
            }
        }
        // The factory wraps the single inflated header view, so the header's content is driven
        // only by the observer above.
        return HeaderFactory(headerView)
    }

    /**
     * Section header factory; the checkbox and date views are looked up once per holder here
     * rather than in every bind.
     */
    private fun initSectionItemView(): ViewHolderFactory {
        return object : ViewHolderFactory {
            override val viewType: Int = R.layout.item_universal_timeline_section

            override fun createViewHolder(itemView: View): SelectablePagingAdapter.SelectableViewHolder {
                val imgCheckBox = itemView.findViewById<ImageView>(R.id.img_checkbox)
                val tvDate = itemView.findViewById<TextView>(R.id.tv_date)
                return SectionViewHolder(itemView, tvDate, this@LocalMediaBackupListActivity, imgCheckBox)
            }
        }
    }

    /**
     * Sets up the title bar for browse mode: back arrow and select button, with the cancel and
     * select-all texts configured ready for edit mode.
     */
    private fun initTitle() {
        view_title.apply {
            centerTextView.text = getString(R.string.cloud_image_select)
            leftImageView.setOnClickListener {
                // The back arrow closes the activity outright, unlike the back key, which first
                // leaves multi-select.
                finish()
            }
            leftTextView.text = getString(R.string.cloud_cancel)
            leftTextView.setTextColor(this@LocalMediaBackupListActivity.resources.getColor(R.color.color_06a6e5))
            leftTextView.setOnClickListener {
                existSelectableMode()
            }
            rightTextView.text = getString(R.string.cloud_all_select)
            rightTextView.setOnClickListener {
                // The adapter flips between all and none; the resulting onSelectedChanged callback
                // updates the title and this text.
                selectFragment.adapter?.toggleSelectAll()
            }
            rightTextView.setTextColor(this@LocalMediaBackupListActivity.resources.getColor(R.color.color_06a6e5))
            rightImageView.setImageResource(R.drawable.bg_dn_common_titlebar_btn_select)
            rightImageView.setOnClickListener {
                // The select button enters multi-select; onEditModelChanged then hides this
                // button.
                enterSelectableMode()
            }
            rightImageView.show()
        }
    }

    /**
     * Swaps the title bar between browse mode (arrow and select button) and edit mode (cancel and
     * select-all texts plus bottom tools).
     */
    private fun onEditModelChanged(isEditModel: Boolean) {
        if (isEditModel) {
            view_title.leftImageView.gone()
            view_title.rightImageView.gone()
            view_title.leftTextView.show()
            view_bottom_tools.show()
            view_title.rightTextView.show()

            // In edit mode the centre title is re-anchored between the left and right text views
            // with 10 dp margins so a long selection count does not overlap them; the change only
            // applies when the layout params are ConstraintLayout params.
            val params = view_title.centerTextView.layoutParams
            if (params is ConstraintLayout.LayoutParams) {
                params.leftToLeft = ConstraintLayout.LayoutParams.UNSET
                params.rightToRight = ConstraintLayout.LayoutParams.UNSET
                params.leftToRight = R.id.title_bar_left_tv
                params.rightToLeft = R.id.title_bar_right_tv
                params.leftMargin = DisplayUtils.dp2px(context, 10f)
                params.rightMargin = DisplayUtils.dp2px(context, 10f)
                view_title.centerTextView.layoutParams = params
            }

            // Fills in the selection count and select-all text straight away, since entering edit
            // mode may not fire a selection change.
            onSelectedChanged()
        } else {
            view_title.leftImageView.show()
            view_title.rightImageView.show()
            view_title.leftTextView.gone()
            // Restores the browse-mode title and select-all label that onSelectedChanged overwrote
            // during editing.
            view_title.centerTextView.text = getString(R.string.cloud_image_select)
            view_title.rightTextView.text = getString(R.string.cloud_all_select)

            view_bottom_tools.gone()
            view_title.rightTextView.gone()
        }
    }

    /**
     * Rebuilds the title as the number of selected items; with no adapter the count is 0.
     */
    private fun onSelectedChanged() {
        val selectedSize = selectFragment.adapter?.selectedItems?.size ?: 0
        view_title.centerTextView.text = getString(R.string.cloud_timeline_selected, selectedSize.toString())
        // A null result (no adapter) takes the else branch, so the label falls back to select all.
        when (selectFragment.adapter?.isSelectedAll()) {
            true -> {
                view_title.rightTextView.text = getString(R.string.cloud_cancel_all)
            }
            else -> {
                view_title.rightTextView.text = getString(R.string.cloud_all_select)
            }
        }
    }

    /**
     * Called last in initView so the empty view shows a loading state until the first list from
     * initData arrives.
     */
    private fun showLoading() {
        empty_view.setLoading(R.string.cloud_loading)
    }

    /**
     * Configures the empty state's image, text, 14 sp text size, grey colour and a 20 dp top
     * margin in pixels, and hides the description line.
     */
    private fun updateEmptyView() {
        empty_view.setEmptyImage(R.drawable.img_empty_clean_up_list)
        empty_view.setEmptyText(R.string.cloud_no_backup_item)
        empty_view.setEmptyTextSize(14f)

        empty_view.setEmptyTextColor(resources.getColor(R.color.color_999999))

        empty_view.setEmptyTextMarginTop((resources.displayMetrics.density * 20f).roundToInt())
        empty_view.setDescVisibility(
            View.GONE
        )
    }

    /**
     * Opens the image preview, which loads beans from the cloud media content URI with the local
     * projection, newest taken first, starting from posInDataBase.
     */
    fun viewPicture(posInDataBase: Int, positionInPagedList: Int) {
        // The URI is built from the current access token, with an empty string used when there is
        // none.
        val query = CloudMediaContract.CLOUD_MEDIA_URI(Account.getAccessToken() ?: "")

        val loaderParams = PreviewBeanLoaderParams(
            query = query,
            projection = CloudMediaProjections.localProjection,
            sortOrder = "${LocalMediaContract.DATE_TAKEN} DESC",
            posInDataBase = posInDataBase,
            24
        )
        // A snapshot of the adapter's current paged list is handed to the preview; with no adapter
        // it is an empty list.
        val curList = selectFragment.adapter?.currentList?.snapshot() ?: emptyList()
        // The preview is launched through TimelineViewModel rather than the list view model,
        // obtained with the same factory and failing in the same way if the application is not a
        // BaseApplication.
        val curViewModel = let {
            val curApplication = application
            if (curApplication is BaseApplication) {
                val factory = AppViewModelFactory.getInstance(curApplication)
                ViewModelProvider(it, factory).get(TimelineViewModel::class.java)
            } else {
                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
            }
        }
        curViewModel.openImagePreview(
            activity = this@LocalMediaBackupListActivity,
            startPosition = positionInPagedList,
            adapterDataList = curList,
            params = loaderParams,
            previewExtras = ImagePreviewExtras(),
        )
    }

    /**
     * Order matters: the fragment is attached first, which builds the lazily created config,
     * factories and header, before the title, tools and data observers touch it.
     */
    override fun initView() {
        replaceFragment(selectFragment, R.id.fl_container)
        initTitle()
        initBottomToolsView()
        initData()
        showLoading()
    }

    /**
     * With multi-select on, the back key only leaves it; otherwise the default back behaviour
     * runs.
     */
    override fun onBackPressed() {
        if (selectFragment.adapter?.isMultiSelected() == true) {
            existSelectableMode()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Header holder with an empty bind; its content is updated by the LiveData observer in
     * initHeaderViewFactory instead.
     */
    private class HeaderViewHolder(headerView: View) :
        SelectablePagingAdapter.SelectableViewHolder(headerView) {
        override fun bind(
            position: Int,
            item: PagingItem?,
            multiSelected: Boolean,
            selectedStatus: SelectedStatus
        ) {
        }
    }

    /**
     * Every created holder wraps the same headerView instance.
     */
    private class HeaderFactory(
        private val headerView: View,
    ) : HeaderViewHolderFactory {
        override fun createViewHolder(): SelectablePagingAdapter.SelectableViewHolder {
            return HeaderViewHolder(headerView)
        }
    }

    /**
     * Binds a media grid cell; it reads whiteColor, defaultDrawable, config and the selection
     * helper from the owning activity.
     */
    private class DataItemViewHolder(
        itemView: View,
        private val activity: LocalMediaBackupListActivity,
    ) : SelectablePagingAdapter.SelectableViewHolder(itemView) {

        private val universalItemView: TimelineUniversalItemView = itemView.findViewById(R.id.itemView)

        override fun bind(
            position: Int,
            item: PagingItem?,
            multiSelected: Boolean,
            selectedStatus: SelectedStatus
        ) {
            // A null item is a paging placeholder: the cell shows the default image on white with
            // every overlay hidden, so a recycled cell does not keep the previous item's badges.
            if (item == null) {
                universalItemView.tvDuration?.gone()
                universalItemView.tvGif?.gone()
                itemView.setBackgroundColor(activity.whiteColor)
                universalItemView.imgThumbnail?.let {
                    it.show()
                    it.setImageDrawable(activity.defaultDrawable)
                }
                universalItemView.imgSelectedStatusView?.gone()
                universalItemView.imgStatus?.gone()
            } else if (item is TimelineMediaItem) {
                val file = item.media
                // GIF detection uses only the file path.
                val isGif: Boolean = FileType.isSimpleGif(file.path)

                universalItemView.imgThumbnail?.let {
                    it.show()
                    ImageViewLoader.loadImage(
                        it,
                        activity,
                        file.path,
                        null,
                        file.isLocalFile(),
                    )
                }

                universalItemView.tvDuration?.let {
                    // The duration badge is visible only for the video category with a positive
                    // duration, yet its text is always set.
                    it.setVisibilitySafely(
                        file.category == FileCategory.VIDEO.ordinal
                                && file.duration > 0L
                    )
                    it.text = TimeUtils.formatDuration(file.duration, false)
                    it.setTextColor(activity.whiteColor)
                }
                universalItemView.tvGif?.setVisibilitySafely(isGif)

                // Backup status is bound with the value 0, which falls into the default branch of
                // bindBackupStatus.
                activity.bindBackupStatus(0, universalItemView.imgStatus)

                // The helper applies the multi-select and selected state to the cell, checkmark
                // and thumbnail, using the cell height from the config and a factor of 0.04.
                activity.selectedAnimalHelper.updateSelection(
                    multiSelected,
                    selectedStatus.isSelected(),
                    itemView,
                    universalItemView.imgSelectedStatusView,
                    universalItemView.imgThumbnail,
                    activity.config.itemViewHeight,
                    0.04f,
                )
            }
        }
    }

    /**
     * Binds a day section header: date and count text plus a checkbox shown only in multi-select.
     */
    private class SectionViewHolder(
        itemView: View,
        private val tvDate: TextView,
        private val activity: LocalMediaBackupListActivity,
        private val imgCheckBox: ImageView,
    ) : SelectablePagingAdapter.SelectableViewHolder(itemView) {
        override fun bind(
            position: Int,
            item: PagingItem?,
            multiSelected: Boolean,
            selectedStatus: SelectedStatus
        ) {
            // Items of any other type leave the holder unchanged.
            if (item is TimelineSection) {
                tvDate.setTextColor(activity.resources.getColor(R.color.black_333333))
                // The month, day and count are passed as strings to a format resource.
                tvDate.text = activity.getString(
                    R.string.cloud_local_media_date_section,
                    item.month.toString(),
                    item.day.toString(),
                    item.count.toString()
                )
                if (multiSelected) {
                    imgCheckBox.show()
                } else {
                    imgCheckBox.gone()
                }
                // The selection status is applied as the drawable level, so the checkbox
                // drawable's level list picks the icon for that status.
                imgCheckBox.setImageLevel(selectedStatus.status)
            }
        }
    }

    /**
     * Chooses the status icon on a cell; when the current drawable is an AnimationDrawable it is
     * started for 104 and stopped otherwise.
     */
    private fun bindBackupStatus(status: Int?, imgStatus: ImageView) {
        when (status) {
            // Value 104 sets the backup progress drawable, shows it and starts its animation.
            104 -> {
                imgStatus.setImageResource(R.drawable.progress_bar_thumb_backup)
                imgStatus.show()
                (imgStatus.drawable as? AnimationDrawable)?.start()
            }

            // Value 204 hides the icon and stops any running animation.
            204 -> {
                imgStatus.gone()
                (imgStatus.drawable as? AnimationDrawable)?.stop()
            }

            else -> {
                // Any other value, including null, shows the no-backup icon and stops the
                // animation if the new drawable has one.
                imgStatus.show()
                imgStatus.setImageResource(R.drawable.cloud_image_ic_no_backup)
                (imgStatus.drawable as? AnimationDrawable)?.stop()
            }
        }
    }
}
