/*
 * Shows local media as a selectable, paged four-column timeline that the user can pick from and
 * delete. The activity builds a SelectablePagingFragment with two view-holder factories (month
 * headers and media cells) and feeds it paged lists from LocalMediaCleanupViewModel. The fragment
 * reports selection and edit-mode changes back through callbacks, which restyle the title bar,
 * header image and bottom panels. Deletion goes through LocalImageDeleteViewModel under request
 * code 101. A partial result is held in deleteSuccessFiles until onActivityResult receives that
 * same code, then a result screen opens and the paths are passed to the ICloudImage component.
 */
package com.cyviren.compass.cloudimage.ui

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.util.StorageTool
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.toArrayList
import com.torsavio.united.core.os.FragmentUtils
import com.torsavio.united.core.os.ScreenUtils
import com.torsavio.united.core.util.collection.CollectionUtils
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.base.utils.StatusBarHelper
import com.cyviren.compass.business.widget.TimelineSelectedAnimalHelper
import com.cyviren.compass.business.widget.paging.PagingItem
import com.cyviren.compass.business.widget.paging.SelectablePagingAdapter
import com.cyviren.compass.business.widget.paging.SelectablePagingFragment
import com.cyviren.compass.business.widget.paging.ViewHolderFactory
import com.cyviren.compass.cloudimage.cursor.CloudMediaProjections
import com.cyviren.compass.cloudimage.domain.ICloudImage
import com.cyviren.compass.cloudimage.model.CloudMediaContract
import com.cyviren.compass.cloudimage.model.LocalMediaContract
import com.cyviren.compass.cloudimage.model.TimelineDiffConfig
import com.cyviren.compass.cloudimage.model.TimelineMediaItem
import com.cyviren.compass.cloudimage.ui.viewmodel.LocalMediaCleanupViewModel
import com.cyviren.compass.cloudimage.ui.viewmodel.TimelineViewModel
import com.cyviren.compass.cloudimage.viewmodel.LocalImageDeleteViewModel
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.preview.image.PreviewBeanLoaderParams
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.preview.image.ImagePreviewExtras
import com.cyviren.compass.util.FileSizeFormatter
import com.cyviren.compass.util.NightModeUtils
import com.cyviren.compass.util.StatusBarUtils
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.ui.dialog.CommonDialog
import kotlinx.android.synthetic.main.cloud_image_activity_local_media_cleanup.*
import kotlin.math.roundToInt

@Tag("LocalMediaCleanupListActivity")
class LocalMediaCleanupListActivity : BaseActivity() {

    /**
     * Built on first use through the app-wide factory; it raises an error if the application is
     * not a BaseApplication.
     */
    private val viewModel by lazy {
        val app = application as? BaseApplication ?: error("curApplication($application) is not BaseApplication")
        ViewModelProvider(this, AppViewModelFactory.getInstance(app)).get(LocalMediaCleanupViewModel::class.java)
    }

    /**
     * Lazy, so the first read of selectFragment in initView computes screen-size values only once
     * the activity exists. The view holders also read it for the cell height.
     */
    internal val config by lazy { initConfig() }
    internal val defaultDrawable by lazy { resources.getDrawable(R.color.ic_default_image) }
    internal val whiteColor by lazy { ContextCompat.getColor(applicationContext, android.R.color.white) }
    /**
     * One animator shared by every DataItemViewHolder, which hands it each cell's selection
     * change.
     */
    internal val selectedAnimalHelper = TimelineSelectedAnimalHelper()
    /**
     * Set only when a delete ends without full success. onActivityResult reads it for request 101
     * to count, size and remove the deleted files.
     */
    private var deleteSuccessFiles: ArrayList<CloudFile>? = null

    /**
     * Created on first access, which is the replaceFragment call in initView. Building it also
     * builds config and both holder factories.
     */
    private val selectFragment by lazy {
        SelectablePagingFragment(
            config,
            initSectionItemView(),
            initDataItemView(),
            null,
            onPreviewClick = { item, _, index ->
                if (item is TimelineMediaItem) {
                    // The item's offset is passed as its database position, and the adapter index
                    // as its position in the paged list.
                    viewPicture(item.offset, index)
                }
            },
            onSelectedChanged = {
                onSelectedChanged()
            },
            onEditModelChanged = { isEditModel -> onEditModelChanged(isEditModel) },
        )
    }

    /**
     * The status bar is made translucent with white text before super.onCreate. Any exception
     * thrown there, including from the base class, goes to GaeaExceptionCatcher instead of
     * crashing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        runCatching {
            StatusBarHelper.setTranslucentStatusBar(this)
            StatusBarHelper.setStatusBarTextWhite(this)
            super.onCreate(savedInstanceState)
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.cloud_image_activity_local_media_cleanup
    }

    override fun needSetStatusBar(): Boolean {
        return false
    }

    override fun initView() {
        // The fragment is placed before the title and bottom listeners are wired, though those
        // listeners still use safe calls because the adapter may not exist yet.
        FragmentUtils.replaceFragment(this, selectFragment, R.id.fl_container)

        initTitle()
        initBottomToolsView()
        initData()
        initBottomButton()

        StatisticsReporter.reportShow("storage_analyzer_clean_up_show")

        // The loading state stays until the first paged list arrives in initData's observer, which
        // either hides the empty view or switches it to the empty state.
        showLoading()

        AdManager.instance.storageCleanSuccessInsertAd.load()
        AdManager.instance.exitCleanResultDialogAd.preload(true)
    }

    /**
     * Uses four spans with a 1 dp divider. Each cell's height equals its width: the screen width
     * minus three dividers, divided by four. For example, 1080 px at density 3 gives a 3 px
     * divider and (1080 - 9) / 4 = 267 px with integer division.
     */
    private fun initConfig(): SelectablePagingAdapter.SelectionConfig<PagingItem> {
        return SelectablePagingAdapter.SelectionConfig(
            applicationContext,
            TimelineDiffConfig.createDiffConfig("LocalMediaBackupListActivity"),
            itemDividerWidth = (resources.displayMetrics.density * 1F).roundToInt(),
            multiSelected = true,
            spanSize = 4,
            itemViewHeight = (ScreenUtils.getScreenWidth(this) - (resources.displayMetrics.density * 1F).roundToInt() * 3) / 4,
        )
    }

    private fun initTitle() {

        // With the translucent status bar the layout draws under it. The title is padded down by
        // the bar height, and the header image grows by the same amount so it still reaches below
        // the title.
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(this)
        view_title.setPadding(0, statusBarHeight, 0, 0)

        bg_image.updateLayoutParams<ViewGroup.LayoutParams> {
            height += statusBarHeight
        }

        view_title.centerTextView.text = getString(R.string.cloud_image_storage_cleanup)
        view_title.centerTextView.setTextColor(resources.getColor(R.color.white))
        view_title.leftImageView.setColorFilter(Color.WHITE)
        view_title.leftImageView.setOnClickListener {
            // The back icon returns RESULT_OK with the current storage load, the same result
            // onBackPressed sets outside selection mode.
            setResult(RESULT_OK, Intent { "param_storage_load" - StorageTool().getStorageLoad() })
            finish()
        }
        view_title.leftTextView.text = getString(R.string.cancel)
        view_title.leftTextView.setTextColor(resources.getColor(R.color.white))
        view_title.leftTextView.setOnClickListener {
            // The left text is only visible in edit mode, where it acts as cancel and leaves
            // multi-select.
            existSelectableMode()
        }
        view_title.rightTextView.text = getString(R.string.select_all)
        view_title.rightTextView.setOnClickListener {
            // The adapter decides between select-all and clear. onSelectedChanged then updates the
            // label to match.
            selectFragment.adapter?.toggleSelectAll()
        }
        view_title.rightTextView.setTextColor(resources.getColor(R.color.white))
        view_title.rightImageView.setImageResource(R.drawable.img_right_title_btn_select_rect)
        view_title.rightImageView.setOnClickListener {
            enterSelectableMode()
        }
        view_title.rightImageView.show()
        view_title.bottomLine.hide()
    }

    private fun enterSelectableMode() {
        selectFragment.adapter?.setMultiSelected(true)
    }

    /**
     * Misspelled name used as is: leaves multi-select mode, which in turn fires
     * onEditModelChanged(false) through the fragment.
     */
    private fun existSelectableMode() {
        selectFragment.adapter?.setMultiSelected(false)
    }

    private fun initBottomToolsView() {
        // 照片删除按钮
        view_bottom_tools.btnDelete.show()
        view_bottom_tools.btnDelete.setOnClickListener {
            val selectFiles = selectFragment.adapter?.selectedItems
            // Nothing happens when the selection is empty or the adapter is missing, so the
            // confirm dialog never opens with zero items.
            if (!selectFiles.isNullOrEmpty()) {
                showImagesDeleteDialog()
            }
        }
        showBottomPanelButton(true)
    }

    private fun initData() {
        // Each new paged list is always passed to the fragment, including an empty one.
        viewModel.localCleanupMediaLiveData.observe(this) { pagedList ->
            if (pagedList.size == 0) {
                // For an empty list, the empty view switches from loading to the empty state. The
                // select icon turns INVISIBLE, keeping its space in the title, and the bottom
                // panel is hidden.
                initEmptyView()
                empty_view.show()
                view_title.rightImageView.visibility = View.INVISIBLE

                showBottomPanelButton(false)
            } else {
                empty_view.hide()
            }
            selectFragment.updateDataSource(pagedList)
        }
        viewModel.localCleanInfoLiveData.observe(this) {
            // The value is destructured into count and size. A null value, null count or null size
            // skips the update, leaving the tip as it was.
            val (count, size) = it ?: return@observe
            val tempCount = count ?: return@observe
            val tempSize = size ?: return@observe
            // With a positive count the tip shows that count and size; with zero or less it is
            // hidden.
            if (tempCount > 0) {
                cleanup_top_tip.text =
                    context.getString(R.string.cloud_image_timeline_selection_info_space, tempCount, tempSize)
            } else {
                cleanup_top_tip.hide()
            }
        }
    }

    private fun showBottomPanelButton(show: Boolean) {
        if (show) {
            bottom_button_layout.show()
        } else {
            bottom_button_layout.hide()
        }
    }

    /**
     * Header rows inflate the section layout; the checkbox and date views are found once here and
     * given to the holder.
     */
    private fun initSectionItemView(): ViewHolderFactory {
        return object : ViewHolderFactory {
            override fun createViewHolder(view: View): SelectablePagingAdapter.SelectableViewHolder {
                val checkBox = view.findViewById<ImageView>(R.id.img_checkbox)
                val dateIndicator = view.findViewById<TextView>(R.id.tv_date)
                return SectionItemViewHolder(view, dateIndicator, this@LocalMediaCleanupListActivity, checkBox)
            }

            /**
             * The layout id doubles as the view type, so the adapter can tell header rows from
             * media cells.
             */
            override val viewType: Int get() {
                return R.layout.item_universal_timeline_section_cleanup
            }
        }
    }

    private fun initDataItemView(): ViewHolderFactory {
        return object : ViewHolderFactory {
            override fun createViewHolder(view: View): SelectablePagingAdapter.SelectableViewHolder {
                return DataItemViewHolder(view, this@LocalMediaCleanupListActivity)
            }

            override val viewType: Int get() {
                return R.layout.item_universal_timeline_data
            }
        }
    }

    private fun initBottomButton() {
        // The bottom button only enters selection mode; deleting happens later through the delete
        // button and its dialog.
        this.bottom_button_layout.setOnClickListener {
            enterSelectableMode()

            StatisticsReporter.reportClick("storage_analyzer_clean_up_del_click")
        }
    }

    private fun showLoading() {
        empty_view.setLoading(R.string.loading)
    }

    private fun initEmptyView() {
        empty_view.setEmptyImage(R.drawable.img_empty_clean_up_list)
        empty_view.setEmptyText(R.string.cloud_image_storage_cleanup_empty_list)
        empty_view.setEmptyTextSize(14f)
        empty_view.setEmptyTextColor(resources.getColor(R.color.color_999999))
        // The dp values here and below are converted to pixels by multiplying by density and
        // rounding, e.g. 20 dp at density 3 is 60 px.
        empty_view.setEmptyTextMarginTop((resources.displayMetrics.density * 20F).roundToInt())

        empty_view.setDescVisibility(View.GONE)
        empty_view.setUploadVisibility(View.VISIBLE)
        empty_view.setUploadButtonText(R.string.back)
        empty_view.setUploadListener {
            finish()
        }

        // Either early return leaves the button with its default look and size, but the rest of
        // the empty state is already applied.
        val btn = empty_view.getUploadButton() ?: return
        btn.background = resources.getDrawable(R.drawable.analyze_bg_button_ok_selector)
        val lp = btn.layoutParams as? FrameLayout.LayoutParams ?: return
        lp.width = (resources.displayMetrics.density * 108F).roundToInt()
        lp.height = (resources.displayMetrics.density * 32F).roundToInt()
        lp.topMargin = (resources.displayMetrics.density * 20F).roundToInt()
        btn.layoutParams = lp
    }

    /**
     * Switches the screen to edit mode. The status bar text goes dark, the header image and tip
     * are hidden, the list is re-anchored under the title, and the title shows the selected count.
     */
    private fun updateEditModeView() {
        /**
         * 修改状态栏样式
         */
        StatusBarHelper.setStatusBarTextBlack(this)
        view_title.leftImageView.hide()
        view_title.rightImageView.hide()
        view_title.leftTextView.show()
        view_bottom_tools.show()
        view_title.rightTextView.show()
        bg_image.hide()
        cleanup_top_tip.hide()

        val cl = fl_container.layoutParams
        if (cl is ConstraintLayout.LayoutParams) {
            // With the header image hidden, the list container is attached directly below the
            // title bar.
            cl.topToBottom = R.id.view_title
            fl_container.layoutParams = cl
        }

        view_title.leftImageView.setColorFilter(Color.BLACK)
        view_title.centerTextView.setTextColor(resources.getColor(R.color.black))
        view_title.leftTextView.setTextColor(resources.getColor(R.color.color_06a6e5))
        view_title.rightTextView.setTextColor(resources.getColor(R.color.color_06a6e5))
        val lp = view_title.centerTextView.layoutParams
        if (lp is ConstraintLayout.LayoutParams) {
            // The centered title is re-constrained between the left and right text views with 10
            // dp margins, so a long count text cannot overlap the cancel and select-all labels.
            lp.leftToLeft = ConstraintSet.UNSET
            lp.rightToRight = ConstraintSet.UNSET
            lp.leftToRight = R.id.title_bar_left_tv
            lp.rightToLeft = R.id.title_bar_right_tv
            lp.leftMargin = DeviceInfoUtils.dip2px(context, 10F)
            lp.rightMargin = DeviceInfoUtils.dip2px(context, 10F)
            view_title.centerTextView.layoutParams = lp
        }
        showBottomPanelButton(false)
        // Pull-to-refresh is turned off while selecting and turned back on when leaving edit mode.
        selectFragment.pullRefreshLayout.enablePullEvent(false)
        // The count title is written 200 ms later from the adapter's selection at that moment; a
        // null adapter shows 0.
        MainThreadHelper.getMainHandler().postDelayed({
            val selectFiles = selectFragment.adapter?.selectedItems?.size ?: 0
            view_title.centerTextView.text =
                getString(R.string.cloud_image_timeline_selection_info, selectFiles.toString())
        }, 200)
    }

    /**
     * Undoes updateEditModeView. It restores white status bar text, the centered title with 80 dp
     * margins, the header image, and the list container anchored below that image.
     */
    private fun updateNotEditModeView() {
        /**
         * 修改状态栏样式
         */
        StatusBarHelper.setStatusBarTextWhite(this)
        view_title.leftImageView.show()
        view_title.rightImageView.show()
        view_title.leftTextView.hide()

        val lp = view_title.centerTextView.layoutParams
        if (lp is ConstraintLayout.LayoutParams) {
            lp.leftToLeft = R.id.title_bar_normal_root
            lp.rightToRight = R.id.title_bar_normal_root
            lp.leftToRight = ConstraintSet.UNSET
            lp.rightToLeft = ConstraintSet.UNSET
            lp.leftMargin = DeviceInfoUtils.dip2px(context, 80F)
            lp.rightMargin = DeviceInfoUtils.dip2px(context, 80F)
            view_title.centerTextView.layoutParams = lp
        }
        view_title.centerTextView.text = getString(R.string.cloud_image_storage_cleanup)
        view_bottom_tools.hide()
        view_title.rightTextView.text = getString(R.string.select_all)
        view_title.rightTextView.hide()
        bg_image.show()
        // Shown here regardless of the count, while initData's observer hides it when the count is
        // not positive.
        cleanup_top_tip.show()

        val ct = fl_container.layoutParams
        if (ct is ConstraintLayout.LayoutParams) {
            ct.topToBottom = R.id.bg_image
            fl_container.layoutParams = ct
        }

        // The left and right text colors are set twice; the white assignments below are the ones
        // that stay.
        view_title.leftTextView.setTextColor(resources.getColor(R.color.blue))
        view_title.rightTextView.setTextColor(resources.getColor(R.color.blue))
        view_title.leftImageView.setColorFilter(Color.WHITE)
        view_title.centerTextView.setTextColor(resources.getColor(R.color.white))
        view_title.leftTextView.setTextColor(resources.getColor(R.color.white))
        view_title.rightTextView.setTextColor(resources.getColor(R.color.white))
        showBottomPanelButton(true)
        selectFragment.pullRefreshLayout.enablePullEvent(true)
    }

    /**
     * Called by the fragment on every edit-mode change. After restyling the screen it broadcasts
     * message 5017 with the new mode under "message_extra_data".
     */
    internal fun onEditModelChanged(isEditModel: Boolean) {
        if (isEditModel) {
            updateEditModeView()
        } else {
            updateNotEditModeView()
        }
        MessageDispatcher.sendMessage(
            5017,
            bundle = Bundle {
                "message_extra_data" - isEditModel
            }
        )
    }

    /**
     * Called by the fragment on each selection change. The title shows the selected count (0 with
     * no adapter), and the right label switches to the resource 2132280073 only when every item is
     * selected.
     */
    internal fun onSelectedChanged() {
        val selectedCount = selectFragment.adapter?.selectedItems?.size ?: 0
        view_title.centerTextView.text =
            getString(R.string.cloud_image_timeline_selection_info, selectedCount.toString())
        if (selectFragment.adapter?.isSelectedAll() == true) {
            view_title.rightTextView.text = getString(2132280073)
        } else {
            view_title.rightTextView.text = getString(R.string.select_all)
        }
    }

    private fun showImagesDeleteDialog() {
        val deleteMsg: Dialog = CommonDialog().showDialogWithLayout(
            this,
            R.string.cloud_image_storage_cleanup_dialog_title,
            R.string.cloud_image_storage_cleanup_dialog_message,
            R.string.cloud_image_storage_cleanup_dialog_btn,
            R.layout.timeline_delete_dialog_location_context,
        )

        deleteMsg.findViewById<View>(R.id.dialog_button_ok).setOnClickListener {

            // Only TimelineMediaItem entries contribute files; section items and other types are
            // dropped.
            val files: ArrayList<CloudFile>? = selectFragment.adapter?.selectedItems?.mapNotNull {
                (it as? TimelineMediaItem)?.media
            }?.let { CollectionUtils.toArrayList(it) }

            // With no media selected, the click does nothing and the dialog stays open.
            if (files.isNullOrEmpty()) {
                return@setOnClickListener
            }

            // Request code 101 here matches the branch in onActivityResult. The callback either
            // shows the result directly on full success, or stores the files so onActivityResult
            // can finish the flow.
            val paths = files.asSequence().map { it.path }.toArrayList()
            val app = application as? BaseApplication ?: error("curApplication($application) is not BaseApplication")
            ViewModelProvider(this, AppViewModelFactory.getInstance(app))
                .get(LocalImageDeleteViewModel::class.java).deleteLocalImages(
                    this,
                    this,
                    paths,
                    101
                ) { isFullySuccess ->
                    val size = files.sumOf { it.size }
                    if (isFullySuccess) {
                        showDeleteSuccessDialog(files.size, FileSizeFormatter.formatSizeWithScale(size, 1))
                    } else {
                        deleteSuccessFiles = files
                    }
                }

            // The dialog is closed and selection mode left right after the delete starts, without
            // waiting for its callback.
            if (!isFinishing) {
                deleteMsg.dismiss()
            }

            existSelectableMode()

        }
        deleteMsg.findViewById<View>(R.id.dialog_button_cancel).setOnClickListener {
            if (!isFinishing) {
                deleteMsg.dismiss()
            }
        }

        // The dialog is shown and night-mode styled only while the activity is not finishing; the
        // corners use a 10 dp radius.
        if (!isFinishing) {
            deleteMsg.show()
            val radius = DeviceInfoUtils.dip2px(this, 10F).toFloat()
            NightModeUtils.applyNightModeDialogForeground(deleteMsg, radius, radius, radius, radius)
        }

    }

    private fun showDeleteSuccessDialog(deleteFilesNum: Int, deleteFilesSize: String) {
        openCleanupResult(this, deleteFilesNum, deleteFilesSize)
        StatisticsReporter.reportShow("storage_analyzer_clean_up_del_ok_show")
    }

    override fun onBackPressed() {
        // In selection mode, back only leaves that mode. Otherwise it returns RESULT_OK with the
        // current storage load and closes.
        if (selectFragment.adapter?.isMultiSelected() == true) {
            existSelectableMode()
        } else {
            setResult(RESULT_OK, Intent { "param_storage_load" - StorageTool().getStorageLoad() })
            super.onBackPressed()
        }
    }

    internal fun viewPicture(posInDataBase: Int, positionInPagedList: Int) {
        // The preview loader queries cloud media for the current account token using the local
        // projection, newest DATE_TAKEN first, starting from the item's database position.
        val params = PreviewBeanLoaderParams(
            CloudMediaContract.CLOUD_MEDIA_URI(Account.instance.accessToken.orEmpty()),
            CloudMediaProjections.localProjection,
            "${LocalMediaContract.DATE_TAKEN} DESC",
            posInDataBase,
            24
        )

        val app = application as? BaseApplication ?: error("curApplication($application) is not BaseApplication")
        ViewModelProvider(this, AppViewModelFactory.getInstance(app))
            .get(TimelineViewModel::class.java).openImagePreview(
                this,
                positionInPagedList,
                selectFragment.adapter?.currentList?.snapshot() ?: emptyList(),
                params,
                ImagePreviewExtras(),
            )
    }

    /**
     * Code 104 shows the backup progress drawable and starts it if it is an AnimationDrawable.
     * Code 204 hides the view and stops any animation. Every other value, null included, shows the
     * no-backup icon.
     */
    internal fun bindBackupStatus(backupStatus: Int?, view: ImageView) {
        if (backupStatus == 104) {
            view.setImageResource(R.drawable.progress_bar_thumb_backup)
            view.show()
            (view.drawable as? AnimationDrawable)?.start()
        } else if (backupStatus == 204) {
            view.hide()
            (view.drawable as? AnimationDrawable)?.stop()
        } else {
            view.show()
            view.setImageResource(R.drawable.cloud_image_ic_no_backup)
            (view.drawable as? AnimationDrawable)?.stop()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        runCatching {
            super.onActivityResult(requestCode, resultCode, data)
            when (requestCode) {
                // Reached after the deletion started with request 101 reports RESULT_OK. A null
                // deleteSuccessFiles yields a result of 0 files and size 0.
                101 -> if (resultCode == RESULT_OK) {
                    val size = deleteSuccessFiles?.sumOf { it.size } ?: 0L
                    showDeleteSuccessDialog(
                        deleteSuccessFiles?.size ?: 0,
                        FileSizeFormatter.formatSizeWithScale(size, 1)
                    )
                    // If a component is registered under ICloudImage's class name, it gets the
                    // deleted paths. A component that is not an ICloudImage makes the cast throw,
                    // which the surrounding runCatching hands to GaeaExceptionCatcher.
                    val componentManager = ComponentManager.getInstance().callback
                    (componentManager?.getComponent(ICloudImage::class.java.name) as ICloudImage?)?.let { cloudImage ->
                        deleteSuccessFiles?.map { it.path }
                            ?.let { CollectionUtils.toArrayList(it) }
                            ?.let { cloudImage.removeCloudImages(it) }
                    }
                }
            }
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }

    }

    /**
     * Like onCreate and onPostResume, any exception from the base call is passed to
     * GaeaExceptionCatcher and not rethrown.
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

}
