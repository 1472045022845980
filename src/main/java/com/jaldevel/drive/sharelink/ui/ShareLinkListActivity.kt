/*
 * Shows the user's share links in a pull-to-refresh list: every link, or only one folder's links
 * when the launching intent carries a folder id. The view model supplies a loading flag, an
 * edit-mode flag and the list LiveData. The activity observes these and switches the title bar,
 * bottom tool bar, empty-state pager and list between states. The adapter reports item taps, which
 * open a detail screen, and selection changes, which update the selected count and enable copy and
 * delete. initView sets up the screen in a fixed order, then asks a looked-up share-link service
 * to check share validity.
 */
package com.jaldevel.drive.sharelink.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.base.imageloader.GlideImageLoader
import com.jaldevel.drive.base.utils.PerformanceTracker
import com.jaldevel.drive.business.widget.click.ClickThrottle
import com.jaldevel.drive.business.widget.customrecyclerview.OnRefreshListener
import com.jaldevel.drive.business.widget.customrecyclerview.PullWidgetRecyclerView
import com.jaldevel.drive.business.widget.customrecyclerview.RefreshHeaderView
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.sharelink.domain.IShareLink
import com.jaldevel.drive.sharelink.model.ShareLink
import com.jaldevel.drive.sharelink.ui.adapter.ShareLinkAdapter
import com.jaldevel.drive.sharelink.ui.viewmodel.ShareLinkViewModel
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.LoadingDialog
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener
import com.jaldevel.drive.ui.widget.titlebar.ITitleBarSelectedModeListener
import com.jaldevel.drive.ui.widget.titlebar.TitleBar2
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.HorizontalScrollPage
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

@Tag("ShareLinkListActivity")
class ShareLinkListActivity : BaseActivity() {

    /**
     * Read once from the launching intent. It is -1 when no folder id was passed, and
     * refreshViewData treats that as all-links mode; newIntent sets the id, getIntent does not.
     */
    private val fsId: Long by lazy {
        intent.getLongExtra(PARAM_FSID, -1L)
    }

    /**
     * Fails fast with IllegalStateException if the application is not a BaseApplication, because
     * the factory is built from it. ViewModelProvider scopes the instance to this activity, so it
     * survives configuration changes.
     */
    private val viewModel: ShareLinkViewModel by lazy {
        val curApplication = application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(this, ViewModelFactories.getFactory(curApplication)).get(ShareLinkViewModel::class.java)
    }

    /**
     * Gets the view model's editMode LiveData, so the rows and the activity follow the same flag;
     * first access also creates the view model.
     */
    private val adapter: ShareLinkAdapter by lazy {
        ShareLinkAdapter(viewModel.editMode, this)
    }

    private var dialog: Dialog? = null
    /**
     * Header shown only in folder mode; inflated without a parent and attached later by
     * addHeaderView.
     */
    private val headerFileTipsView: View by lazy {
        val headerViewFileTipsRes = R.layout.part_sharelink_header_file
        LayoutInflater.from(context).inflate(headerViewFileTipsRes, null)
    }
    /**
     * Header shown only in all-links mode.
     */
    private val headerTipsView: View by lazy {
        val headerViewTipsRes = R.layout.part_sharelink_header
        LayoutInflater.from(context).inflate(headerViewTipsRes, null)
    }
    /**
     * Lives inside the folder header. Clicking it reloads the data for fsId.
     */
    private val tvManageOtherShares: TextView by lazy {
        headerFileTipsView.findViewById<TextView>(R.id.tv_manage_other_shares)
    }
    /**
     * Applied to the list only while edit mode is off; edit mode resets the padding to zero.
     */
    private val rvPaddingBottom: Int by lazy {
        resources.getDimensionPixelOffset(R.dimen.dimen_sharelink_list_padding_bottom)
    }

    override fun getLayoutId(): Int {
        return R.layout.sharelink_activity_list
    }

    override fun initView() {
        dialog = LoadingDialog.build(this, getString(R.string.loading_tips))
        // The dialog is built before this observer is attached, so the first loading value can
        // already show or dismiss it.
        viewModel.loadingState.observe(
            lifecycleOwner, {
                if (it) {
                    dialog?.show()
                } else {
                    dialog?.dismiss()
                }
            }
        )
        initTitle()
        initRecyclerView()
        // Must follow initTitle, because it sets the title through mTitleBar. It must also follow
        // initRecyclerView, so the adapter is attached before listObserver fills it.
        refreshViewData(fsId)
        initAdapter()
        initBottomToolsView()
        initEmptyView()
        // Either lookup step may yield null: no callback, or no registered service. The cast is to
        // a nullable type, so then the validity check is skipped rather than throwing.
        val shareLink = ComponentHolder.getInstance().getCallback()?.getService(IShareLink::class.java.name)
                as IShareLink?
        shareLink?.checkShareValid(LoginUtils.commonParameters(AccountManager.AccountSession, this))
    }

    /**
     * Exceptions from the superclass's post-create step are passed to GaeaExceptionCatcher instead
     * of propagating.
     */
    override fun onPostCreate(bundle: Bundle?) {
        runCatching {
            super.onPostCreate(bundle)
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    /**
     * Same guard as onPostCreate, around the superclass's post-resume step.
     */
    override fun onPostResume() {
        runCatching {
            super.onPostResume()
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    /**
     * Pull-to-refresh loads nothing: it only clears the refreshing indicator at once, and a local
     * refresh just logs. Both headers are always attached; refreshViewData decides which one is
     * visible.
     */
    private fun initRecyclerView() {
        findViewById<PullWidgetRecyclerView>(R.id.recycler_view).itemAnimator = null
        findViewById<PullWidgetRecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        findViewById<PullWidgetRecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<PullWidgetRecyclerView>(R.id.recycler_view).addHeaderView(headerTipsView)
        findViewById<PullWidgetRecyclerView>(R.id.recycler_view).addHeaderView(headerFileTipsView)
        findViewById<PullWidgetRecyclerView>(R.id.recycler_view).setRefreshHeaderView(RefreshHeaderView(this))
        findViewById<PullWidgetRecyclerView>(R.id.recycler_view).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                findViewById<PullWidgetRecyclerView>(R.id.recycler_view).isRefreshing = false
            }

            override fun onLocalRefresh() {
                "onLocalRefresh".d()
            }
        })

        tvManageOtherShares.setOnClickListener {
            refreshViewData(fsId)
        }
    }

    private fun initAdapter() {
        adapter.setOnItemClickListener {
            // Opens the detail screen with the tapped link's id and short link.
            startActivity(ShareLinkDetailActivity.newIntent(this, it.id, it.shortLink))
        }
        // This observer is the one place where title bar mode, bottom tools, share button and list
        // padding change together. The right button, the cancel click, back press and delete
        // success all post to editMode and end up here.
        viewModel.editMode.observe(this) { editMode ->
            if (editMode) {
                mTitleBar.switchToEditMode()
                findViewById<LinearLayout>(R.id.view_bottom_tools).show()
                findViewById<TextView>(R.id.tv_to_share_2).gone()
                findViewById<PullWidgetRecyclerView>(R.id.recycler_view).setPadding(0, 0, 0, 0)
            } else {
                mTitleBar.exitEditMode()
                findViewById<LinearLayout>(R.id.view_bottom_tools).gone()
                findViewById<TextView>(R.id.tv_to_share_2).show()
                findViewById<PullWidgetRecyclerView>(R.id.recycler_view).setPadding(0, 0, 0, rvPaddingBottom)
            }
            // Post message 5017 carrying the current edit-mode flag
            PerformanceTracker.track(5017, extraNewData = Bundle {
                "message_extra_data" - editMode
            })
        }
        adapter.setOnSelectionChangedListener { count ->
            mTitleBar.updateSelectedCount(count, adapter.itemCount)
            // Copy needs exactly one selected link that is not expired. Example: count 1 with an
            // expired link, or count 2, leaves it disabled. A missing entry falls back to false.
            findViewById<Button>(R.id.btn_copy).isEnabled = count == 1 && adapter.selectedItems.values.firstOrNull()?.let {
                !it.isExpired
            } ?: false
            // Judged from the adapter's map rather than from count: any selection enables delete.
            findViewById<Button>(R.id.btn_delete).isEnabled = !adapter.selectedItems.isEmpty()
        }
    }

    private fun initEmptyView() {
        val titles = arrayOf(ShareLinkStrings.firstEmptyTitle(), ShareLinkStrings.secondEmptyTitle())
        // Both pages use the same layout, and titles and icons are indexed by page position, so
        // all three arrays must keep the same length.
        val resIds = IntArray(2) { R.layout.part_sharelink_empty_page }
        val icons = arrayOf(R.string.sharelink_empty_first_icon, R.string.sharelink_empty_second_icon)
        findViewById<HorizontalScrollPage>(R.id.empty_viewPager).registerLifecycleObserver(this)
        findViewById<HorizontalScrollPage>(R.id.empty_viewPager).setViewResource(resIds) { view, position ->
            val image = view.findViewById<ImageView>(R.id.empty_img)
            view.findViewById<TextView>(R.id.empty_icon).setText(icons[position])
            // Each titles entry is handed to the image loader as the image source for that page.
            GlideImageLoader.getInstance().displayImage(titles[position], image)
        }
        // One dot per page, attached straight to ll_dots because attachToRoot is true.
        for (resId in resIds) {
            LayoutInflater.from(findViewById<HorizontalScrollPage>(R.id.empty_viewPager).context)
                .inflate(R.layout.part_sharelink_dot_view, findViewById<LinearLayout>(R.id.ll_dots), true)
        }
        findViewById<HorizontalScrollPage>(R.id.empty_viewPager).mItemSelectedListener =
            object : HorizontalScrollPage.OnItemSelectedListener {
                override fun onItemSelected(position: Int, view: View, previousPosition: Int) {
                    val count = findViewById<LinearLayout>(R.id.ll_dots).childCount
                    // Marks only the dot at the new position as selected and clears the others.
                    for (index in 0..count) {
                        findViewById<LinearLayout>(R.id.ll_dots).getChildAt(index)?.isSelected = index == position
                    }
                }
            }

        // Throttled through the shared ClickThrottle, then opens the share-file picker from the
        // view's context. tv_to_share_2 has the same handler in initTitle.
        findViewById<TextView>(R.id.tv_to_share).setOnClickListener { view ->
            if (doubleClickCtrlUtil.isFastClick()) {
                return@setOnClickListener
            }
            view?.context?.let {
                DriveContext.showSelectShareFile(it)
            }
        }
    }

    /**
     * Any id above -1, including 0, selects folder mode. Example: 42 shows the folder header and
     * loads that folder's shares. -1 shows the general header, the manage-other-shares link and
     * the full list.
     */
    private fun refreshViewData(dirFsId: Long) {
        if (dirFsId > -1) {
            tvManageOtherShares.gone()
            mTitleBar.setTitleRes(R.string.share_folder_link)
            headerTipsView.gone()
            headerFileTipsView.show()
            viewModel.loadDirShares(dirFsId)
            // Removing first keeps listObserver registered only once on dirShareList when the
            // manage link triggers this again.
            viewModel.dirShareList?.removeObserver(listObserver)
            viewModel.dirShareList?.observe(this, listObserver)
        } else {
            tvManageOtherShares.show()
            mTitleBar.setTitleRes(R.string.sharelink_manage)
            headerTipsView.show()
            headerFileTipsView.gone()
            // Detaches from any folder list, so only the full list drives the adapter. LiveData
            // ignores re-adding the same observer with the same owner.
            viewModel.dirShareList?.removeObserver(listObserver)
            viewModel.allShareList?.observe(this, listObserver)
        }
    }

    private val listObserver = Observer<List<ShareLink>> {
        // For a null or empty list the adapter still receives the value, so old rows are cleared.
        // The title bar's edit button is also disabled.
        if (it.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_to_share_2).gone()
            findViewById<PullWidgetRecyclerView>(R.id.recycler_view).gone()
            adapter.updateData(it)
            findViewById<HorizontalScrollPage>(R.id.empty_viewPager).show()
            findViewById<LinearLayout>(R.id.empty_ll).show()
            mTitleBar.setRightButtonEnabled(false)
        } else {
            findViewById<HorizontalScrollPage>(R.id.empty_viewPager).gone()
            findViewById<LinearLayout>(R.id.empty_ll).gone()
            mTitleBar.setRightButtonEnabled(true)
            findViewById<PullWidgetRecyclerView>(R.id.recycler_view).show()
            adapter.updateData(it)
            findViewById<TextView>(R.id.tv_to_share_2).show()
        }
    }

    private fun initBottomToolsView() {
        findViewById<Button>(R.id.btn_delete).setOnClickListener {
            // Both buttons read the adapter's selection at click time.
            val links = adapter.selectedItems.values
            if (links.isEmpty()) {
                return@setOnClickListener
            }
            // On success, a toast is shown and edit mode is posted off, so the editMode observer
            // restores the normal layout. The statistics event below is logged whether or not
            // deletion succeeds.
            viewModel.deleteShares(this, this, links) {
                ToastUtils.showToast(getString(R.string.sharelink_delete_success))
                viewModel.editMode.postValue(false)
            }
            StatisticsLogger.logEvent("click_cancel_sharelink")
        }
        findViewById<Button>(R.id.btn_copy).setOnClickListener {
            // Checked again at click time, even though the button is enabled only for a single
            // selection.
            if (adapter.selectedItems.size != 1) {
                return@setOnClickListener
            }
            val link: ShareLink = adapter.selectedItems.values.firstOrNull() ?: return@setOnClickListener
            viewModel.copyShareLink(this, this, link)
            StatisticsLogger.logEvent("click_copy_sharelink")
        }
    }

    override fun onBackPressed() {
        // While editing, back leaves edit mode instead of closing. The title bar is switched at
        // once, because postValue reaches the observer only later.
        if (viewModel.isInEditMode()) {
            viewModel.editMode.postValue(false)
            mTitleBar.exitEditMode()
        } else {
            super.onBackPressed()
        }
    }

    private fun initTitle() {
        mTitleBar = TitleBar2(this)
        mTitleBar.setShowBackButton(true)
        // Starts disabled; listObserver enables it once a non-empty list arrives.
        mTitleBar.setRightButtonEnabled(false)
        mTitleBar.setRightButtonDrawable(R.drawable.empty_ic)
        mTitleBar.setCommonTitleBarClickListener(object : ICommonTitleBarClickListener {
            override fun onRightButtonClicked(view: View?) {
                // Edit mode is never entered for an empty list.
                if (adapter.itemCount == 0) {
                    return
                }
                mTitleBar.switchToEditMode()
                viewModel.editMode.postValue(true)
            }

            override fun onBackButtonClicked() {
                // Finishes directly, without the edit-mode check in onBackPressed.
                this@ShareLinkListActivity.finish()
            }
        })
        mTitleBar.setTitleRes(R.string.sharelink_manage)
        mTitleBar.setSelectedModeListener(object : ITitleBarSelectedModeListener {
            override fun onCancelClick() {
                viewModel.editMode.postValue(false)
            }

            override fun onSelectAllClick() {
                adapter.selectAll()
            }
        })

        findViewById<TextView>(R.id.tv_to_share_2).setOnClickListener { view ->
            if (doubleClickCtrlUtil.isFastClick()) {
                return@setOnClickListener
            }
            view?.context?.let {
                DriveContext.showSelectShareFile(it)
            }
        }
    }

    /**
     * One throttle instance shared by both share buttons.
     */
    private val doubleClickCtrlUtil = ClickThrottle()

    companion object {
        private const val PARAM_FSID = "param_fsid"

        // Carries the folder id for folder mode; getIntent leaves it out, so fsId falls back to
        // -1.
        fun newIntent(context: Context, fsId: Long) = Intent {
            PARAM_FSID - fsId
        }.setClass(context, ShareLinkListActivity::class.java)

        fun getIntent(context: Context): Intent {
            return Intent(context, ShareLinkListActivity::class.java)
        }
    }
}
