/*
 * Shows the user's share links in a pull-to-refresh list and, when there are none, a paged guide
 * with buttons that open the share-file selector. initView wires everything in a fixed order: the
 * loading dialog tied to viewModel.processing, the title bar, the list, the data source chosen by
 * fsId, the adapter, the bottom tools and the empty guide. The view model's loading LiveData is
 * the shared edit-mode switch. The title bar, cancel and back handling write it, and its observer
 * swaps the bottom tools, the share button and the list padding. Links checked in the adapter feed
 * the view model's cancel-share and copy-link actions.
 */
package com.cyviren.compass.sharelink.ui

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
import com.valnetec.drive.R
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.HorizontalScrollPage
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.business.widget.customrecyclerview.OnRefreshListener
import com.cyviren.compass.business.widget.customrecyclerview.PullWidgetRecyclerView
import com.cyviren.compass.business.widget.customrecyclerview.RefreshHeaderView
import com.cyviren.compass.business.widget.doubleclick.DoubleClickController
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.sharelink.domain.IShareLink
import com.cyviren.compass.sharelink.model.ShareLink
import com.cyviren.compass.sharelink.ui.adapter.ShareLinkListAdapter
import com.cyviren.compass.sharelink.ui.viewmodel.ShareLinkListViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener
import com.cyviren.compass.ui.widget.titlebar.ITitleBarSelectedModeListener
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar
import com.cyviren.compass.viewmodel.AppViewModelFactory
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * 分享列表
 */
@Tag("ShareLinkListActivity")
class ShareLinkListActivity : BaseActivity() {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, ShareLinkListActivity::class.java)
        }

        /**
         * Puts fsId into the intent under PARAM_FSID through the Intent builder extension; the
         * activity reads it back lazily, so this intent opens the per-file mode of
         * refreshViewData.
         */
        fun getIntentByFsId(context: Context, fsId: Long): Intent {
            return Intent {
                PARAM_FSID - fsId
            }.setClass(context, ShareLinkListActivity::class.java)
        }

        private const val PARAM_FSID = "param_fsid"
    }

    private var dialog: Dialog? = null

    /**
     * Defaults to -1 when the extra is absent, as with createIntent; refreshViewData treats any
     * value not above -1 as the all-shares mode.
     */
    private val fsId by lazy {
        intent.getLongExtra(PARAM_FSID, -1)
    }

    /**
     * The first access, which happens in initView, throws IllegalStateException unless the
     * application is a BaseApplication, because the factory needs it.
     */
    private val viewModel by lazy {
        val application = application
        if (application is BaseApplication) {
            ViewModelProvider(this, AppViewModelFactory.getInstance(application))
                .get(ShareLinkListViewModel::class.java)
        } else {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
    }

    /**
     * The adapter gets the same loading LiveData that drives edit mode here, and creating it
     * forces the view model to be built.
     */
    private val adapter by lazy { ShareLinkListAdapter(viewModel.loading, this) }

    /**
     * Inflated without a parent and added as a list header in initRecyclerView; refreshViewData
     * shows either this header or headerTipsView, never both.
     */
    private val headerFileTipsView by lazy {
        LayoutInflater.from(context)
            .inflate(R.layout.sharelink_list_file_tips, null)
    }

    private val headerTipsView by lazy {
        LayoutInflater.from(context)
            .inflate(R.layout.sharelink_list_tips, null)
    }

    /**
     * This view lives inside headerFileTipsView, so reading it inflates that header first.
     */
    private val tvManageOtherShares by lazy { headerFileTipsView.findViewById<TextView>(R.id.tv_manage_other_shares) }

    private val doubleClickCtrlUtil = DoubleClickController()

    /**
     * Used as the list's bottom padding only while tv_to_share_2 is shown; the padding is reset to
     * zero while the bottom tools are visible.
     */
    private val rvPaddingBottom by lazy {
        resources.getDimensionPixelOffset(R.dimen.dimen_80dp)
    }

    /**
     * Returns on a null intent or a null action; for "action/share", performClick runs the
     * listener set in initTitle, which opens the share-file selector.
     */
    private fun handleIntent(intent: Intent?) {
        intent ?: return
        when (intent.action ?: return) {
            "action/share" -> findViewById<TextView>(R.id.tv_to_share_2).performClick()
        }
    }

    private fun initAdapter() {
        adapter.onClickItemListener = { link ->
            startActivity(
                ShareLinkDetailActivity.createIntent(this, link.id, link.shortLink)
            )
        }
        // When loading is true the screen is in edit mode: bottom tools shown, share button
        // hidden, no bottom padding; false reverses each step.
        viewModel.loading.observe(this) { loading ->
            if (loading) {
                mTitleBar.enterEditMode()
                findViewById<LinearLayout>(R.id.view_bottom_tools).show()
                findViewById<TextView>(R.id.tv_to_share_2).hide()
                findViewById<PullWidgetRecyclerView>(R.id.recycler_view).setPadding(0, 0, 0, 0)
            } else {
                mTitleBar.exitEditMode()
                findViewById<LinearLayout>(R.id.view_bottom_tools).hide()
                findViewById<TextView>(R.id.tv_to_share_2).show()
                findViewById<PullWidgetRecyclerView>(R.id.recycler_view).setPadding(0, 0, 0, rvPaddingBottom)
            }
            // Broadcasts every change of the flag as a boolean under "message_extra_data".
            MessageDispatcher.sendMessage(5017, data = Bundle {
                "message_extra_data" - loading
            })
        }
        // Copy is enabled only for exactly one checked link whose isExpired() is false. For
        // example, two checked links or one expired link disable it. Cancel is enabled for any
        // non-empty selection.
        adapter.onCheckedCountChanged = { checkedCount ->
            mTitleBar.setSelectedCount(checkedCount, adapter.itemCount)

            findViewById<Button>(R.id.btn_copy_link).isEnabled =
                checkedCount == 1 && adapter.getCheckedLinks().values.firstOrNull()?.isExpired() == false

            findViewById<Button>(R.id.btn_cancel_share).isEnabled =
                adapter.getCheckedLinks().isNotEmpty()
        }
    }

    private fun initBottomToolsView() {
        findViewById<Button>(R.id.btn_cancel_share).setOnClickListener {
            onCancelShareClick()
        }
        findViewById<Button>(R.id.btn_copy_link).setOnClickListener {
            onCopyLinkClick()
        }
    }

    /**
     * An empty selection returns before the statistics event. On success the callback toasts and
     * leaves edit mode. The event is reported as soon as the request is issued, not after it
     * succeeds.
     */
    private fun onCancelShareClick() {
        val links = adapter.getCheckedLinks().values
        if (links.isEmpty()) {
            return
        }
        viewModel.cancelShare(this, this, links) {
            ToastUtils.show(getString(R.string.share_cancel_sharing_success))
            viewModel.loading.postValue(false)
        }
        StatisticsReporter.reportEvent("click_cancel_sharelink")
    }

    /**
     * Checks again for exactly one selection, matching the button enablement, before copying its
     * short link.
     */
    private fun onCopyLinkClick() {
        if (adapter.getCheckedLinks().size != 1) {
            return
        }
        val link = adapter.getCheckedLinks().values.firstOrNull() ?: return
        viewModel.copyShortLink(this, this, link)
        StatisticsReporter.reportEvent("click_copy_sharelink")
    }

    /**
     * url and text are parallel arrays read by page position. layout has one entry per text, so
     * the page count equals text.size, and the forEach below inflates one indicator per page.
     */
    private fun initEmptyView() {
        val url = arrayOf(
            ShareIntroduceUrls.tabShareIntroduce1Url,
            ShareIntroduceUrls.tabShareIntroduce2Url,
        )
        val text = intArrayOf(
            R.string.share_empty_tip1,
            R.string.share_empty_tip2,
        )
        val layout = IntArray(text.size) { R.layout.item_tab_share_guide }
        findViewById<HorizontalScrollPage>(R.id.empty_viewPager).registerLifecycleObserver(this@ShareLinkListActivity)
        findViewById<HorizontalScrollPage>(R.id.empty_viewPager).setViewResource(layout) { root, position ->
            val ivGuide = root.findViewById<ImageView>(R.id.iv_guide)
            val tvText = root.findViewById<TextView>(R.id.tv_guide_info)
            tvText.setText(text[position])
            GlideImageLoader.getInstance().loadImageSimple(url[position], ivGuide)
        }
        layout.forEach {
            LayoutInflater.from(findViewById<HorizontalScrollPage>(R.id.empty_viewPager).context)
                .inflate(R.layout.home_share_guide_indicator, findViewById<LinearLayout>(R.id.banner_indicator), true)
        }
        findViewById<HorizontalScrollPage>(R.id.empty_viewPager).setMItemSelectedListener(object :
            HorizontalScrollPage.OnItemSelectedListener {
            // Marks only the indicator child whose index equals the selected page as selected.
            override fun onItemSelected(index: Int, v: View?, previousIndex: Int) {
                for (i in 0..findViewById<LinearLayout>(R.id.banner_indicator).childCount) {
                    findViewById<LinearLayout>(R.id.banner_indicator).getChildAt(i)?.apply {
                        isSelected = i == index
                    }
                }
            }

        })
        findViewById<TextView>(R.id.tv_to_share).setOnClickListener {

            showShareFileSelector(it)
        }
    }

    /**
     * A tap that the controller reports as a double click is ignored; otherwise the selector opens
     * with the tapped view's context.
     */
    private fun showShareFileSelector(it: View?) {
        if (doubleClickCtrlUtil.isDoubleClick()) return
        it?.context?.let { DriveContext.showSelectShareFile(it) }
    }

    private fun initRecyclerView() {
        // Turns off item change animations for the list.
        findViewById<PullWidgetRecyclerView>(R.id.recycler_view).setItemAnimator(null)
        findViewById<PullWidgetRecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<PullWidgetRecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<PullWidgetRecyclerView>(R.id.recycler_view).apply {
            // Headers are added with the tips header first and the file-tips header second.
            addHeaderView(headerTipsView)
            addHeaderView(headerFileTipsView)
            setRefreshHeaderView(RefreshHeaderView(this@ShareLinkListActivity))
            setOnRefreshListener(object : OnRefreshListener {
                override fun onLocalRefresh() {
                    "onLocalRefresh".d()
                }

                // Only stops the refresh animation; no data is reloaded.
                override fun onRefresh() {
                    this@ShareLinkListActivity.findViewById<PullWidgetRecyclerView>(R.id.recycler_view)
                        .setRefreshing(false) // 终止加载动画
                }
            })
        }
        // Reruns refreshViewData with the fsId from the intent.
        tvManageOtherShares.setOnClickListener {
            refreshViewData(fsId)
        }
    }

    /**
     * A single observer instance, so it can be removed from a LiveData before being added again
     * without registering twice.
     */
    private val listObserver = Observer<List<ShareLink>?> { list ->
        handleListChanged(list)
    }

    private fun initTitle() {
        mTitleBar = GeneralTitleBar(this)
        mTitleBar.setBackButtonVisible(true)
        // Hidden until handleListChanged receives a non-empty list.
        mTitleBar.setRightButtonVisible(false)
        mTitleBar.setRightButtonBackground(R.drawable.bg_dn_common_titlebar_btn_select)
        mTitleBar.setOnTitleBarClickListener(object : ICommonTitleBarClickListener {
            override fun onBackButtonClicked() {
                finish()
            }

            // Ignored while the adapter is empty. Otherwise it enters edit mode directly;
            // postValue updates loading later, and its observer then calls enterEditMode again.
            override fun onRightButtonClicked(v: View?) {
                if (adapter.itemCount == 0) {
                    return
                }
                mTitleBar.enterEditMode()
                viewModel.loading.postValue(true)
            }
        })
        mTitleBar.setTitle(R.string.share_link_manager)
        mTitleBar.setSelectedModeListener(object : ITitleBarSelectedModeListener {
            // Cancel leaves edit mode through the same LiveData, so the observer restores the
            // normal layout.
            override fun onCancelClick() {
                viewModel.loading.postValue(false)
            }

            override fun onSelectAllClick() {
                adapter.toggleSelectAll()
            }
        })
        findViewById<TextView>(R.id.tv_to_share_2).setOnClickListener {
            showShareFileSelector(it)
        }
    }

    /**
     * 列表数据发生变化
     */
    private fun handleListChanged(list: List<ShareLink>?) {
        // Null and empty lists both show the guide. The adapter still receives the list so old
        // rows go away, and the right button is hidden so edit mode cannot start on an empty list.
        if (list == null || list.isEmpty()) {
            findViewById<TextView>(R.id.tv_to_share_2).hide()
            findViewById<PullWidgetRecyclerView>(R.id.recycler_view).hide()
            adapter.setLinkList(list)
            findViewById<HorizontalScrollPage>(R.id.empty_viewPager).show()
            findViewById<LinearLayout>(R.id.empty_ll).show()
            mTitleBar.setRightButtonVisible(false)
        } else {
            findViewById<HorizontalScrollPage>(R.id.empty_viewPager).hide()
            findViewById<LinearLayout>(R.id.empty_ll).hide()
            mTitleBar.setRightButtonVisible(true)
            findViewById<PullWidgetRecyclerView>(R.id.recycler_view).show()
            adapter.setLinkList(list)
            findViewById<TextView>(R.id.tv_to_share_2).show()
        }
    }

    private fun refreshViewData(dirFsId: Long) {
        // Example: fsId 0 selects the per-file mode and -1 selects all shares.
        if (dirFsId > -1) {
            tvManageOtherShares.hide()
            mTitleBar.setTitle(R.string.sharelink_title_item_more)
            headerTipsView.hide()
            headerFileTipsView.show()

            // fsId is set on the view model before getShareLinkByFsId is called, so the returned
            // LiveData is fetched after the view model holds the new id; removing first keeps one
            // registration.
            viewModel.fsId = dirFsId
            viewModel.getShareLinkByFsId()?.removeObserver(listObserver)
            viewModel.getShareLinkByFsId()?.observe(this, listObserver)
        } else {
            tvManageOtherShares.show()
            mTitleBar.setTitle(R.string.share_link_manager)
            headerTipsView.show()
            headerFileTipsView.hide()

            viewModel.getShareLinkByFsId()?.removeObserver(listObserver)
            // All-shares mode observes viewModel.shareLinks instead.
            viewModel.shareLinks?.observe(this, listObserver)
        }
    }

    override fun initView() {
        // The dialog is built before the processing observer so that dialog is not null when the
        // observer runs.
        dialog = LoadingDialog.build(this, getString(R.string.share_is_refreshing_tips))
        viewModel.processing.observe(lifecycleOwner) { processing ->
            if (processing) {
                dialog?.show()
            } else {
                dialog?.dismiss()
            }
        }
        // initTitle must run before anything that touches mTitleBar, including handleListChanged
        // through refreshViewData and the loading observer.
        initTitle()
        initRecyclerView()
        refreshViewData(fsId)
        initAdapter()
        initBottomToolsView()
        initEmptyView()
        (ComponentManager.getInstance().callback?.getService(
            IShareLink::class.java.name
        ) as IShareLink?)?.clearAllShares(buildCommonParameters(Account.instance, this))
    }

    override fun onBackPressed() {
        // In edit mode, back only leaves edit mode; the activity finishes only on a back press
        // outside it.
        if (viewModel.isLoading) {
            viewModel.loading.postValue(false)
            mTitleBar.exitEditMode()
            return
        }
        super.onBackPressed()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Any Throwable from the base creation or from handleIntent goes to
        // GaeaExceptionCatcher.handler instead of propagating.
        try {
            super.onCreate(savedInstanceState)
            handleIntent(intent)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun getLayoutId(): Int {
        // Supplies the layout resource that holds every view found by id in this activity.
        return R.layout.sharelink_activity_sharelink_list
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Same wrapping as onCreate: any Throwable from the base call goes to the handler.
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            // Same wrapping for the resume path.
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
