/*
 * Shows local images as a four-column, date-sectioned grid inside a SelectablePagingFragment, with
 * a header that tracks upload progress and a title bar and bottom tool bar that switch with edit
 * mode. initView drives setup: it places the fragment, wires the title and upload button, starts
 * observing the view model's paged list and puts the empty view into a loading state. Each list
 * that arrives toggles the empty view and is pushed into the fragment. The fragment's selection
 * and edit-mode callbacks rewrite the title texts and constraints. Item and section holders read
 * shared fields such as config, defaultDrawable, whiteColor and selectedAnimalHelper from this
 * activity. Tapping a media cell opens the image preview, built from a snapshot of the adapter's
 * current list.
 */
package com.jaldevel.drive.cloudimage.ui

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
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.albumbackup.AlbumBackupConstants
import com.jaldevel.drive.backup.albumbackup.AlbumBackupConfig
import com.jaldevel.drive.business.widget.MediaTypes
import com.jaldevel.drive.business.widget.SelectionAnimator
import com.jaldevel.drive.business.widget.TimelineFastScrollerObserver
import com.jaldevel.drive.business.widget.paging.HeaderViewHolderFactory
import com.jaldevel.drive.business.widget.paging.PagedAdapter
import com.jaldevel.drive.business.widget.paging.PagingItem
import com.jaldevel.drive.business.widget.paging.SelectablePagingFragment
import com.jaldevel.drive.business.widget.paging.ViewHolderFactory
import com.jaldevel.drive.business.widget.titlebar.NormalTitleBarView
import com.jaldevel.drive.business.widget.toolsview.BottomToolsView
import com.jaldevel.drive.cloudimage.R
import com.jaldevel.drive.cloudimage.session.CloudImageSession
import com.jaldevel.drive.cloudimage.bus.ICloudImageBus
import com.jaldevel.drive.cloudimage.domain.CloudImageQuery
import com.jaldevel.drive.cloudimage.model.CloudMediaContract
import com.jaldevel.drive.cloudimage.model.LocalMediaContract
import com.jaldevel.drive.cloudimage.model.LogTag
import com.jaldevel.drive.cloudimage.model.MediaItem
import com.jaldevel.drive.cloudimage.model.TimelineDisplayViewType
import com.jaldevel.drive.cloudimage.ui.viewmodel.LocalMediaViewModel
import com.jaldevel.drive.cloudimage.ui.viewmodel.TimelineViewModel
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.preview.image.PreviewBeanLoaderParams
import com.jaldevel.drive.ui.preview.image.ImagePreviewExtras
import com.jaldevel.drive.ui.widget.EmptyView
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.DisplayUtils
import com.torsavio.united.core.os.FragmentUtils
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show
import com.torsavio.united.widget.textview.TextViewStyler
import kotlin.math.roundToInt
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

@Tag("LocalMediaBackupListActivity")
class LocalMediaBackupListActivity : BaseActivity() {

    /**
     * Resolved lazily through an activity-scoped ViewModelProvider. The factory needs a
     * BaseApplication, so any other Application fails fast with IllegalStateException on first
     * access. viewPicture and the upload button repeat this check when they fetch their own view
     * models; with the same owner and class, the provider returns this same instance.
     */
    private val viewModel: LocalMediaViewModel by lazy {
        val activity: FragmentActivity = this
        val application = activity.application
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        ViewModelProvider(activity, ViewModelFactories.getFactory(application))
            .get(LocalMediaViewModel::class.java)
    }

    /**
     * Built on first read, which happens when selectFragment is created; TimelineItemViewHolder
     * later reads thumbnailSize from it. See initConfig for the grid geometry.
     */
    internal val config: PagedAdapter.AdapterConfig<PagingItem> by lazy {
        initConfig()
    }

    /**
     * Placeholder for cells whose paged item is still null; lazily created once, so every
     * placeholder bind reuses the same Drawable.
     */
    internal val defaultDrawable: Drawable by lazy {
        resources.getDrawable(R.color.ic_default_image_bg_dark)
    }
    /**
     * Resolved once and used both as the placeholder cell background and as the video duration
     * text colour.
     */
    internal val whiteColor: Int by lazy {
        ContextCompat.getColor(this, android.R.color.white)
    }

    /**
     * One helper shared by every TimelineItemViewHolder, so all cells run their selection update
     * through the same instance.
     */
    internal val selectedAnimalHelper: SelectionAnimator = SelectionAnimator()

    /**
     * Inflating the header and subscribing to the upload count happen only when selectFragment is
     * first built, because the fragment's constructor arguments read this property.
     */
    private val headerViewFactory by lazy {
        initHeaderViewFactory()
    }

    /**
     * Created on first access in initView. It wires the grid config, the section, data and header
     * holder factories, and the selection and edit-mode callbacks. Taps on MediaItem cells go to
     * viewPicture with the item's database position and its index in the paged list; taps on any
     * other item type are ignored.
     */
    private val selectFragment: SelectablePagingFragment<PagingItem> by lazy {
        SelectablePagingFragment(
            config = config,
            sectionItemView = initSectionItemView(),
            dataItemView = initDataItemView(),
            headerViewHolderFactory = headerViewFactory,
            onViewItem = { item, _, index ->
                if (item is MediaItem) {
                    viewPicture(item.databasePosition, index)
                }
            },
            onSelectedChanged = ::onSelectedChanged,
            onEditModelChanged = ::onEditModelChanged,
            onCreateFastScrollerIntegration = {
                TimelineFastScrollerObserver(
                    this@LocalMediaBackupListActivity,
                    this@LocalMediaBackupListActivity,
                    viewModel.getMediaTypeFilter(),
                    it
                ) { mediaTypeFilter ->
                    val query = CloudImageQuery(this@LocalMediaBackupListActivity)

                    // The fast scroller builds its own day-level timeline for the filter it is
                    // handed, using the current uid or an empty string when none is set. refresh()
                    // is invoked on the observer straight after construction.
                    query.getTimelineLiveData(
                        uid = AccountManager.session.uid ?: "",
                        isLocalOrAlbum = true,
                        mediaTypeFilter = mediaTypeFilter,
                        timelineDisplayViewType = TimelineDisplayViewType.DAY
                    )
                }.apply { refresh() }
            }
        )
    }

    /**
     * Opens the preview at the tapped item. The preview pages 24 rows at a time from the shard
     * URI, starting at posInDataBase, while positionInPagedList indexes into the snapshot of the
     * list the grid currently holds.
     */
    private fun viewPicture(posInDataBase: Int, positionInPagedList: Int) {
        // 预览参数
        val uri =  CloudMediaContract.SHARD_URI.invoke(AccountManager.session.uid ?: "")
        val sessionId = CloudImageSession.getSessionId()
        // 排序字段
        val sortField = "${LocalMediaContract.DATE_TAKEN_COLUMN} DESC"
        val previewBeanLoaderParams = PreviewBeanLoaderParams(
            shardUri = uri,
            sessionId = sessionId,
            orderByBeforeCount = sortField,
            cursorPos = posInDataBase,
            pageSize = 24
        )
        // When there is no adapter or no current list yet, the preview gets an empty list instead
        // of failing on null.
        val pagedList = selectFragment.adapter?.currentList?.snapshot() ?: emptyList()
        val activity: FragmentActivity = this
        val application = activity.application
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        ViewModelProvider(activity, ViewModelFactories.getFactory(application))
            .get(TimelineViewModel::class.java).openImagePreview(
                activity,
                positionInPagedList,
                pagedList,
                previewBeanLoaderParams,
                ImagePreviewExtras()
            )
    }

    /**
     * Called on every selection change and also from onEditModelChanged when edit mode starts. It
     * writes the selected count into the title, with 0 when there is no adapter. The right text
     * then switches to unselect-all only when the adapter reports isSelectedAll.
     */
    private fun onSelectedChanged() {
        val selected = selectFragment.adapter?.getSelectedItems()?.size ?: 0
        findViewById<NormalTitleBarView>(R.id.view_title).centerTextView.apply {
            text = getString(R.string.cloudp2p_toolbar_item_selected,
                selected.toString())
        }
        if (selectFragment.adapter?.isSelectedAll == true) {
            findViewById<NormalTitleBarView>(R.id.view_title).rightTextView.text =
                getString(R.string.unselect_all)
        } else {
            findViewById<NormalTitleBarView>(R.id.view_title).rightTextView.text =
                getString(R.string.select_all)
        }
    }

    /**
     * Switches the title bar between browse mode (back and multi-choice icons, screen title) and
     * edit mode (cancel and select-all texts, bottom tools shown).
     */
    private fun onEditModelChanged(isEditModel: Boolean) {
        if (isEditModel) {
            findViewById<NormalTitleBarView>(R.id.view_title).leftImageView
                .hide()
            findViewById<NormalTitleBarView>(R.id.view_title).rightImageView
                .hide()
            findViewById<NormalTitleBarView>(R.id.view_title).leftTextView
                .show()
            findViewById<BottomToolsView>(R.id.view_bottom_tools).show()
            findViewById<NormalTitleBarView>(R.id.view_title).rightTextView
                .show()

            // In edit mode the centre text is detached from the parent edges and constrained
            // between local_left_ly and local_right_ly, with 10dp side margins converted to
            // pixels. This only happens when the title uses ConstraintLayout params.
            val param =  findViewById<NormalTitleBarView>(R.id.view_title).centerTextView.layoutParams
            if (param is ConstraintLayout.LayoutParams) {
                param.leftToLeft = ConstraintLayout.LayoutParams.UNSET
                param.rightToRight = ConstraintLayout.LayoutParams.UNSET

                param.leftToRight = R.id.local_left_ly
                param.rightToLeft = R.id.local_right_ly
                param.leftMargin = DeviceInfoUtils.dip2px(context, 10f)
                param.rightMargin = DeviceInfoUtils.dip2px(context, 10f)
                findViewById<NormalTitleBarView>(R.id.view_title).centerTextView.layoutParams = param
            }

            // Fills the centre text with the selected count straight away; otherwise it would
            // still show the screen title.
            onSelectedChanged()
        } else {
            findViewById<NormalTitleBarView>(R.id.view_title).leftImageView
                .show()
            findViewById<NormalTitleBarView>(R.id.view_title).rightImageView
                .show()
            findViewById<NormalTitleBarView>(R.id.view_title).leftTextView
                .hide()
            // The browse title and the select-all label are restored here, so the next edit
            // session starts with select-all even though the right text is hidden below.
            findViewById<NormalTitleBarView>(R.id.view_title).centerTextView
                .text = getString(R.string.backed_up_list)
            findViewById<NormalTitleBarView>(R.id.view_title).rightTextView
                .text = getString(R.string.select_all)
            findViewById<BottomToolsView>(R.id.view_bottom_tools).hide()
            findViewById<NormalTitleBarView>(R.id.view_title).rightTextView
                .hide()
        }
    }

    /**
     * Order matters. Placing the fragment first creates selectFragment, and with it config and the
     * header observer, before initData starts forwarding lists to it. showLoading runs last, so
     * the empty view shows loading until the first list either hides it or turns it into the empty
     * message.
     */
    override fun initView() {
        // 替换Fragment
        FragmentUtils.replaceFragment(this, selectFragment, R.id.container)
        initTitle()
        initBottomToolsView()
        initData()
        showLoading()
    }

    /**
     * Wires the title slots once: the back icon finishes the activity, the cancel text leaves edit
     * mode, the right text calls selectAll on the adapter and the multi-choice icon enters edit
     * mode.
     */
    private fun initTitle() {
        findViewById<NormalTitleBarView>(R.id.view_title).centerTextView.text = getString(R.string.backed_up_list)
        val activity = this
        findViewById<NormalTitleBarView>(R.id.view_title).leftImageView.setOnClickListener {
            activity.finish()
        }

        findViewById<NormalTitleBarView>(R.id.view_title).leftTextView.text = getString(R.string.album_back_cancel)
        findViewById<NormalTitleBarView>(R.id.view_title).leftTextView.setTextColor(resources.getColor(R.color.tb_item_text))
        findViewById<NormalTitleBarView>(R.id.view_title).leftTextView.setOnClickListener {
            activity.existSelectableMode()
        }

        findViewById<NormalTitleBarView>(R.id.view_title).rightTextView.text = getString(R.string.select_all)
        findViewById<NormalTitleBarView>(R.id.view_title).rightTextView.setOnClickListener {
            activity.selectFragment.adapter?.selectAll()
        }

        findViewById<NormalTitleBarView>(R.id.view_title).rightTextView.setTextColor(resources.getColor(R.color.tb_item_text))

        findViewById<NormalTitleBarView>(R.id.view_title).rightImageView.setImageResource(R.drawable.title_bar_image_multi_choice)
        findViewById<NormalTitleBarView>(R.id.view_title).rightImageView.setOnClickListener {
            activity.enterSelectableMode()
        }
        findViewById<NormalTitleBarView>(R.id.view_title).rightImageView.show()
    }

    /**
     * The upload button sends the media of the selected items to the album backup directory.
     * Selected items that are not MediaItem, such as sections, are dropped by the safe cast and
     * filterNotNull.
     */
    private fun initBottomToolsView() {
        findViewById<BottomToolsView>(R.id.view_bottom_tools).btnUpload.show()

        val activity = this
        findViewById<BottomToolsView>(R.id.view_bottom_tools).btnUpload.setOnClickListener {
            val cloudFiles = activity.selectFragment.adapter?.getSelectedItems()
                ?.map {
                    (it as? MediaItem)?.media
                }?.filterNotNull()

            // With no adapter or nothing usable selected, nothing is uploaded and edit mode stays
            // on.
            if (cloudFiles.isNullOrEmpty()) {
                return@setOnClickListener
            }
            val pagedAdapter = activity.selectFragment.adapter
            val application = activity.application
            if (application !is BaseApplication) {
                throw IllegalStateException("curApplication($application) is not BaseApplication")
            }
            ViewModelProvider(activity, ViewModelFactories.getFactory(application))
                .get(LocalMediaViewModel::class.java).let { mediaViewModel ->
                    mediaViewModel.uploadFiles(
                        AlbumBackupConstants.ALBUM_BACKUP_DIR,
                        cloudFiles,
                        activity
                    )
                    // Edit mode is switched off as soon as uploadFiles returns.
                    pagedAdapter?.isEditModel = false
                }
        }
    }

    /**
     * Sets the media filter to images before subscribing to the paged list. Every emitted list
     * then toggles the empty view and the multi-choice icon, and is handed to the fragment.
     */
    private fun initData() {
        viewModel.getMediaTypeFilter().setMediaType(MediaTypes.TYPE_IMAGE)
        val activity = this
        viewModel.getPagedList().observe(this) {
            // An empty list swaps the loading state for the empty message and hides the
            // multi-choice icon, since there is nothing to select.
            if (it.size() == 0) {
                activity.updateEmptyView()
                activity.findViewById<EmptyView>(R.id.empty_view).show()
                activity.findViewById<NormalTitleBarView>(R.id.view_title).rightImageView.hide()
            } else {
                activity.findViewById<EmptyView>(R.id.empty_view).hide()
                // The multi-choice icon is visible only outside edit mode; a missing adapter
                // counts as not editing.
                activity.findViewById<NormalTitleBarView>(R.id.view_title).rightImageView.setVisible(
                    activity.selectFragment.adapter?.isEditModel != true
                )
            }
            // The list is forwarded in both branches, so an empty result also reaches the
            // fragment.
            activity.selectFragment.updateDataSource(it)
        }
    }

    /**
     * Factory for media cells. The layout id doubles as the view type, which keeps it distinct
     * from the section layout id.
     */
    private fun initDataItemView(): ViewHolderFactory {
        return object : ViewHolderFactory {
            override fun getViewType(): Int {
                return R.layout.cloud_image_item
            }

            override fun createViewHolder(itemView: View): PagedAdapter.ItemViewHolder {
                return TimelineItemViewHolder(itemView,this@LocalMediaBackupListActivity)
            }
        }
    }

    /**
     * Section holders look up their check box and date text once at creation, so binding only sets
     * values.
     */
    private fun initSectionItemView(): ViewHolderFactory {
        return object : ViewHolderFactory {
            override fun getViewType(): Int {
                return R.layout.cloud_image_section_item
            }

            override fun createViewHolder(itemView: View): PagedAdapter.ItemViewHolder {
                val imgCheckBox = itemView.findViewById<ImageView>(R.id.cloud_image_section_item_check_box)
                val dateView = itemView.findViewById<TextView>(R.id.txt_section)
                return SectionItemViewHolder(itemView, dateView, this@LocalMediaBackupListActivity,imgCheckBox)
            }
        }
    }

    /**
     * Sets the grid geometry. padding is 1dp rounded to pixels, and itemSize divides the screen
     * width, minus three such gaps between four columns, by 4. Example: a 1080px screen at density
     * 3 gives padding 3 and itemSize (1080 - 9) / 4 = 267 after integer division.
     */
    private fun initConfig(): PagedAdapter.AdapterConfig<PagingItem> {
        return PagedAdapter.AdapterConfig(
            context = this,
            uniqueTag = LogTag.buildTag("LocalMediaBackupListActivity"),
            padding = (1f * resources.displayMetrics.density).roundToInt(),
            isSmallestScale = true,
            columnCount = 4,
            itemSize = (DisplayUtils.getScreenWidth(this) - ((1f * resources.displayMetrics.density).roundToInt() * 3)) / 4
        )
    }

    // Status 104 shows the animated upload icon, 204 hides the icon
    internal fun bindBackupStatus(state: Int?, imageView: ImageView) {
        when (state) {
            204 -> {
                // The drawable is stopped after hiding so that an animation started by an earlier
                // bind does not keep running.
                imageView.hide()
                (imageView.drawable as? AnimationDrawable)?.stop()
            }
            104 -> {
                // The uploading image is set before start(), so start acts on the new drawable and
                // not the previous one.
                imageView.setImageResource(R.drawable.cloudimage_uploading)
                imageView.show()
                (imageView.drawable as? AnimationDrawable)?.start()
            }
            else -> {
                // Any other value, including the 0 that TimelineItemViewHolder passes, shows the
                // static waiting icon and stops any animation.
                imageView.show()
                imageView.setImageResource(R.drawable.ic_upload_waitting)
                (imageView.drawable as? AnimationDrawable)?.stop()
            }
        }
    }

    /**
     * Inflates the header once without a parent and keeps its progress bar and status text in step
     * with the cloud-image bus count. The returned factory hands out holders over this same view.
     */
    private fun initHeaderViewFactory(): HeaderViewHolderFactory {
        val headerView = LayoutInflater.from(this).inflate(R.layout.cloud_video_header_item, null)
        val processBar = headerView.findViewById<ProgressBar>(R.id.upload_progress_bar)
        val txtStatus = headerView.findViewById<TextView>(R.id.txt_status)
        val activity = this
        headerView.findViewById<LinearLayout>(R.id.goto_third_setting_item)
            .setOnClickListener {
                val albumBackupConfig = AlbumBackupConfig()
                // The tappable row opens the upload tab of the transfer list when album backup is
                // enabled, and the backup settings otherwise.
                if (albumBackupConfig.isBackupEnabled()) {
                    DriveContext.startTransferListTabUploadActivity(activity)
                } else {
                    DriveContext.startBackupSettingActivityFromTimeline(activity)
                }
            }

        // If the bus service or its LiveData is absent, the safe calls skip observing, and the
        // header keeps its inflated look.
        BaseApplication.getApp()
            .getBusable()
            .getService(ICloudImageBus::class.java)
            ?.getCountLiveData()?.observe(this) {
                // Value 5 hides the progress bar and shows the failure text with the arrow icon.
                // Values 3 and 1 show the progress bar and the uploading text with no icon. Any
                // other value hides the bar and shows the open-backup tip with the arrow.
                when (it) {
                    5 -> {
                        processBar.hide()
                        TextViewStyler.applyStyle(
                            txtStatus,
                            R.drawable.ic_backup_arrow
                        )
                        txtStatus.text =
                            activity.context.getString(R.string.cloud_image_upload_fail_text)
                    }
                    3, 1 -> {
                        processBar.show()
                        TextViewStyler.applyStyle(txtStatus, 0)
                        txtStatus.text =
                            activity.context.getString(R.string.album_select_transfer_uploading)
                    }
                    else -> {
                        processBar.hide()
                        TextViewStyler.applyStyle(
                            txtStatus,
                            R.drawable.ic_backup_arrow
                        )
                        txtStatus.text =
                            activity.context.getString(R.string.third_backup_open_tips)
                    }
                }
            }

        return HeaderViewHolderFactoryImpl(headerView)
    }

    /**
     * Back first leaves edit mode; only a press while browsing closes the screen.
     */
    override fun onBackPressed() {
        if (selectFragment.adapter?.isEditModel == true) {
            existSelectableMode()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Does nothing when the fragment has no adapter yet.
     */
    private fun existSelectableMode() {
        selectFragment.adapter?.isEditModel = false
    }

    private fun enterSelectableMode() {
        selectFragment.adapter?.isEditModel = true
    }

    /**
     * Restyles the shared empty view from its loading state into the no-backups message. The top
     * margin is 20dp in pixels, for example 60px at density 3, and the description is hidden.
     */
    private fun updateEmptyView() {
        findViewById<EmptyView>(R.id.empty_view).setEmptyImage(R.drawable.empty_library)
        findViewById<EmptyView>(R.id.empty_view).setEmptyText(R.string.cloudimage_backup_detail_empty_tip)
        findViewById<EmptyView>(R.id.empty_view).setEmptyTextSize(14f)
        findViewById<EmptyView>(R.id.empty_view).emptyTextColor = resources.getColor(R.color.empty_txt_color)
        findViewById<EmptyView>(R.id.empty_view).emptyTextMarginTop =
            (20f * resources.displayMetrics.density).roundToInt()
        findViewById<EmptyView>(R.id.empty_view).descVisibility = View.GONE
    }

    private fun showLoading() {
        findViewById<EmptyView>(R.id.empty_view).setLoading(R.string.loading_txt)
    }

    override fun getLayoutId(): Int = R.layout.activity_local_backup_media_list

    override fun onPostCreate(bundle: Bundle?) {
        // Any Throwable from the base post-create step goes to GaeaExceptionCatcher instead of
        // propagating.
        try {
            super.onPostCreate(bundle)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        // Same guard as onPostCreate, for the post-resume step.
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

}
