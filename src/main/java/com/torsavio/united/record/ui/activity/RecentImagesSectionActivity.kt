/*
 * Shows recent images grouped into sections in a four-column grid, with a selection mode for
 * clearing the selected records or sharing their media. The view model's loadingState LiveData
 * works as the edit-mode flag: posting true shows the bottom tools and blocks pull-to-refresh, and
 * posting false (cancel, back, or after a delete or share) reverses that. Section data comes from
 * imagesAllData, observed in refreshViewData, which runs at start, on every resume and on
 * pull-to-refresh. Each emission replaces the adapter's sections and switches between the empty
 * view and the list. initView sets up the title bar before the adapter observers, because those
 * observers call mTitleBar.
 */
package com.torsavio.united.record.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.toArrayList
import com.torsavio.united.record.model.RecentImagesSection
import com.torsavio.united.record.model.RecentMediaDataItem
import com.torsavio.united.record.model.RecentRecordDelete
import com.torsavio.united.record.ui.adapter.RecentImagesSectionAdapter
import com.torsavio.united.record.ui.adapter.RecentMediaUtil
import com.torsavio.united.record.ui.view.RecentImagesSectionFactory
import com.torsavio.united.record.viewmodel.RecentImageSectionViewModel
import com.torsavio.united.record.widget.SectionWrapper
import com.torsavio.united.record.widget.childList
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.business.widget.pullrefresh.CustomPullToRefreshLayout
import com.cyviren.compass.business.widget.recyclerview.SpacingItemDecoration
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener
import com.cyviren.compass.ui.widget.titlebar.ITitleBarSelectedModeListener
import com.cyviren.compass.viewmodel.AppViewModelFactory
import kotlinx.android.synthetic.main.recent_pictures_activity.*
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

@Tag("RecentImagesSectionActivity")
class RecentImagesSectionActivity : BaseActivity() {

    companion object {
        /**
         * Builds an explicit intent for this activity; the builder block reports the
         * recent_image_2nd_show statistics event.
         */
        fun getIntent(context: Context): Intent = Intent {
            StatisticsReporter.reportEvent("recent_image_2nd_show")
        }.setClass(
            context, RecentImagesSectionActivity::class.java
        )
    }


    /**
     * Created on first access through AppViewModelFactory, which needs the application to be a
     * BaseApplication; any other application type throws IllegalStateException at that first
     * access. The provider is scoped to this activity.
     */
    private val viewModel: RecentImageSectionViewModel by lazy {
        val curApplication = application
        if (curApplication is BaseApplication) {
            return@lazy ViewModelProvider(
                this,
                AppViewModelFactory.getInstance(curApplication)
            )
                .get(RecentImageSectionViewModel::class.java)
        } else {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
    }


    /**
     * Share and delete are always enabled or disabled together.
     */
    private fun enableBottomButtons(enabled: Boolean) {
        view_bottom_tools.btnShare.isEnabled = enabled
        view_bottom_tools.btnDelete.isEnabled = enabled
    }

    /**
     * The adapter is given the edit-mode LiveData and the item click callback defined below.
     */
    private val recentAdapter: RecentImagesSectionAdapter by lazy {
        RecentImagesSectionAdapter((viewModel.loadingState), this, null,
            RecentImagesSectionFactory(this), ::onClickItemListener)
    }

    private fun initAdapter() {
        // Runs on every change of the edit-mode flag. True enters edit mode, shows the bottom
        // tools and turns off pull-to-refresh; false does the opposite.
        viewModel.loadingState.observe(this, Observer {
            if (it) {
                mTitleBar.enterEditMode()
                view_bottom_tools.show()
                pull_refresh_layout.enablePullEvent(false)
            } else {
                mTitleBar.exitEditMode()
                view_bottom_tools.hide()
                pull_refresh_layout.enablePullEvent(true)
            }
            // Each change of the flag is also sent as message 5017, carrying the boolean under
            // message_extra_data.
            MessageDispatcher.sendMessage(
                5017,
                data = Bundle {
                    "message_extra_data" - it
                }
            )
        })
        // The title shows the checked count together with the adapter's checked child count. The
        // buttons stay enabled only while at least one item is checked, so a count of 0 disables
        // both.
        recentAdapter.setOnItemCheckedListener { itemCheckedCount ->
            mTitleBar.setSelectedCount(itemCheckedCount, recentAdapter.getCheckedItemChildCount())
            enableBottomButtons(itemCheckedCount > 0)
        }
    }

    private fun initBottomToolsView() {
        // The delete button is relabelled as clear record, with its icon in the top drawable slot.
        view_bottom_tools.btnDelete.show()
        view_bottom_tools.btnDelete.setCompoundDrawablesWithIntrinsicBounds(
            0,
            R.drawable.edit_tools_clear_record,
            0,
            0
        )
        view_bottom_tools.btnDelete.setText(R.string.clear_record)
        view_bottom_tools.btnShare.show()
        view_bottom_tools.btnDelete.setOnClickListener(View.OnClickListener {
            // 移除记录
            viewModel.loadingDialog?.show()
            // Deletes by the keys of the selected sections. Every result dismisses the loading
            // dialog, but edit mode ends only when the result is true. A false or null result
            // keeps the current selection.
            viewModel.deleteRecords(
                this,
                lifecycleOwner,
                RecentRecordDelete(recentAdapter.getSelectedSections().asSequence()
                    .map { p -> p.key }.toArrayList())
            )?.run {
                observe(lifecycleOwner, Observer {
                    viewModel.loadingDialog?.dismiss()
                    if (it == true) {
                        viewModel.loadingState.postValue(false)
                    }
                })
            }
        })
        view_bottom_tools.btnShare.setOnClickListener(View.OnClickListener {
            // Flattens the childList of every selected section into one list of media, e.g. two
            // sections with 3 and 2 images share 5 items. The trailing callback ends edit mode.
            RecentMediaUtil.shareMedia(this, recentAdapter.getSelectedSections().let {
                val listOf = mutableListOf<RecentMediaDataItem>()
                for ((_, s) in it) {
                    listOf.addAll(s.childList)
                }
                listOf.map { recentImageItem ->
                    recentImageItem.media
                }
            }) {
                viewModel.loadingState.postValue(false)
            }
        })
    }

    private fun initRecyclerView() {
        // Turns off item animations, so replacing the sections on refresh does not animate.
        recycler_view.setItemAnimator(null)
        recycler_view.addItemDecoration(
            SpacingItemDecoration(
                RecentImagesSectionFactory.getDividerSize(
                    recycler_view.context
                )
            )
        )
        val mImageLayoutManager =
            GridLayoutManager(recycler_view.context, 4)
        // The adapter decides how many of the 4 columns each position takes: 4 fills a whole row
        // and 1 fills a single cell.
        mImageLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return recentAdapter.getSpanSize(position, 4)
            }
        }
        recycler_view.setLayoutManager(mImageLayoutManager)
        recycler_view.setAdapter(recentAdapter)
        // Only pull-down refresh is used, and it reloads through refreshViewData. Load-more is
        // never triggered.
        pull_refresh_layout.enablePushEvent(false)
        pull_refresh_layout.setPullListener(object : CustomPullToRefreshLayout.OnPullListener {
            override fun onRefresh() {
                refreshViewData()
            }

            override fun onLoadMore() {
                // do nothing
            }
        })
    }

    private fun initTitle() {
        mTitleBar = GeneralTitleBar(this)
        mTitleBar.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        mTitleBar.setRightButtonBackground(R.drawable.bg_dn_common_titlebar_btn_select)
        mTitleBar.setTitleBarClickListener(object : ICommonTitleBarClickListener {
            override fun onBackButtonClicked() {
                finish()
            }

            override fun onRightButtonClicked(view: View?) {
                // Edit mode cannot be entered while the list is empty. Otherwise the title bar
                // switches at once, and the loadingState observer then applies the rest of edit
                // mode.
                if (recentAdapter.itemCount == 0) return
                mTitleBar.enterEditMode()
                viewModel.loadingState.postValue(true)
            }
        })
        mTitleBar.setCenterLabel(R.string.file_browser_recent_file_text)
        mTitleBar.setSelectedModeListener(object : ITitleBarSelectedModeListener {
            override fun onCancelClick() {
                // Cancelling selection only clears the flag; the observer above restores the
                // normal title bar and tools.
                viewModel.loadingState.postValue(false)
            }

            override fun onSelectAllClick() {
                recentAdapter.toggleSelectAll()
            }
        })
    }

    private fun onClickItemListener(wrapper: SectionWrapper<RecentImagesSection, RecentMediaDataItem>) {
        // A click with no section does nothing. Otherwise the preview gets all media of the
        // clicked item's section and starts at the item's position within that section.
        wrapper.section?.run {
            val position = wrapper.childPosition
            val images
                    = childList.asSequence().map { recentImageItem ->
                recentImageItem.media
            }.toArrayList()
            DriveContext.openTimelinePhotoPreview(this@RecentImagesSectionActivity,
                images,position)
        }


    }

    override fun initView() {
        // The loading text and loading dialog are shown before any data arrives. The first
        // refreshViewData call registers the data observer before refreshRecord runs.
        empty_view.setLoading(R.string.loading)
        viewModel.showLoadingDialog(this@RecentImagesSectionActivity)
        initTitle()
        initRecyclerView()
        initAdapter()
        initBottomToolsView()
        refreshViewData()
        RecentMediaUtil.refreshRecord(this@RecentImagesSectionActivity)
    }

    override fun onBackPressed() {
        // While edit mode is on, back leaves edit mode instead of closing the activity.
        if (viewModel.isLoading()) {
            viewModel.loadingState.postValue(false)
            mTitleBar.exitEditMode()
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        // Reloads data on each resume. Any throwable from the super call or the reload goes to
        // GaeaExceptionCatcher instead of propagating.
        try {
            super.onResume()
            refreshViewData()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }


    internal fun refreshViewData() {
        // Nothing is observed when imagesAllData is null.
        viewModel.imagesAllData?.run {
            observe(lifecycleOwner, Observer { imagesData ->
                imagesData?.apply {
                    if (isEmpty()) {
                        empty_view.run {
                            setEmptyImage(R.drawable.record_ic_timeline_image_empty)
                            setEmptyText(R.string.no_photos_found)
                            show()
                        }
                        recycler_view.hide()
                        // The empty list is still passed to the adapter, so sections left over
                        // from an earlier emission are cleared.
                        recentAdapter.setSections(this)
                    } else {
                        empty_view.hide()
                        recycler_view.show()
                        recentAdapter.setSections(this)
                    }
                    // The scroll bar is sized from the adapter's item count after the new sections
                    // are set.
                    viewModel.updateScrollBar(recentAdapter.itemCount)
                }
                // Stops the pull-to-refresh indicator on every emission, including a null one.
                pull_refresh_layout.stopLoading()
            })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.recent_pictures_activity
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Throwables from the framework callback are handed to GaeaExceptionCatcher instead of
        // crashing the activity.
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        // Handled the same way as onPostCreate: failures in the super call go to
        // GaeaExceptionCatcher.
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

}
