/*
 * Lists front-end host entries and lets the user filter, reload or reset them. HostListViewModel
 * supplies the list as LiveData, which feeds HostListAdapter. When FEHostRepository announces a
 * change, the view model refreshes its config. The title bar is replaced by a SearchTitleBar whose
 * search box drives doSearch, and doSearch keeps the accepted query in searchText so a successful
 * edit result can run it again.
 */
package com.jaldevel.drive.debug.fe.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.jaldevel.drive.debug.fe.adapter.HostListAdapter
import com.jaldevel.drive.debug.fe.viewmodel.HostListViewModel
import com.jaldevel.drive.kernel.architecture.debug.fe.FEHostRepository
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.SearchBox
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener
import com.jaldevel.drive.ui.widget.titlebar.SearchTitleBar
import com.jaldevel.drive.util.KeyboardUtil
import com.jaldevel.drive.viewmodel.ViewModelFactories

class DebugSwitchFEHostListActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DebugSwitchFEHostListActivity::class.java))
        }
    }

    /**
     * Lazy, so the first read must come after initTitleBar installs the SearchTitleBar; an earlier
     * read would cache null and turn every search-box call into a no-op.
     */
    private val mSearchBox: SearchBox? by lazy {
        (mTitleBar as? SearchTitleBar)?.searchBox()
    }

    /**
     * Last accepted query, kept so onActivityResult can repeat it; it stays empty until a search
     * is issued.
     */
    private var searchText: String = ""

    /**
     * Built through the application's factory; it throws IllegalStateException when the
     * application is not a BaseApplication.
     */
    private val viewModel: HostListViewModel by lazy {
        val currentApplication = application
        if (currentApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($currentApplication) is not BaseApplication")
        }
        ViewModelProvider(this, ViewModelFactories.getFactory(currentApplication))
                .get(HostListViewModel::class.java)
    }

    private val adapter by lazy {
        HostListAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_debug_fe_list
    }

    override fun initView() {
        initViewData()
        initTitleBar()
        StatisticsLogger.logViewEvent("synetor_test_switch_single_server_host_show")
    }

    override fun initEvent() {
        super.initEvent()
        // Any change the repository announces makes the view model reload its config while this
        // activity is started.
        FEHostRepository.hostChanged().observe(this, Observer {
            viewModel.refreshConfig()
        })

        viewModel.hostList().observe(this, Observer {
            // Null emissions are ignored, so the adapter keeps its current rows.
            if (it != null) {
                adapter.updateData(it)
            }
        })

        // Runs an initial search with no query, after both observers are registered so its result
        // reaches the adapter.
        viewModel.search()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result carrying request code 20001 repeats the last query; if nothing was
        // searched yet, searchText is still empty.
        if (resultCode == Activity.RESULT_OK && requestCode == 20001) {
            viewModel.search(searchText, true)
        }
    }

    private fun initTitleBar() {
        // Must be assigned before mSearchBox is first read, so the lazy search box resolves to a
        // real SearchBox.
        mTitleBar = SearchTitleBar(this)
        mTitleBar.setCommonTitleBarClickListener(object : ICommonTitleBarClickListener {
            override fun onRightButtonClicked(view: View?) {
                doSearch()
            }

            override fun onBackButtonClicked() {
                finish()
            }
        })
        // The event is null unless an Enter key triggered the action, so only Enter key events
        // start a search; returning false leaves the action unconsumed.
        mSearchBox?.setOnEditorActionListener(TextView.OnEditorActionListener { _, _, event ->
            if (event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                doSearch()
            }
            return@OnEditorActionListener false
        })
        mSearchBox?.setHint(getString(R.string.debug_fe_technical_switch_input_tips))
    }

    private fun initViewData() {
        findViewById<TextView>(R.id.tv_launch_all_host).setOnClickListener {
            viewModel.load()
        }
        findViewById<TextView>(R.id.tv_reset_all_host).setOnClickListener {
            FEHostRepository.reset()
            StatisticsLogger.logEvent("synetor_test_switch_single_server_host_reset")
        }
        findViewById<DragSelectRecyclerView>(R.id.recycler_view).apply {
            this.layoutManager = LinearLayoutManager(this@DebugSwitchFEHostListActivity).apply {
                orientation = RecyclerView.VERTICAL
            }
        }
        findViewById<DragSelectRecyclerView>(R.id.recycler_view).adapter = adapter
    }

    private fun doSearch() {
        KeyboardUtil.hideKeyboard(this, findViewById<DragSelectRecyclerView>(R.id.recycler_view).windowToken)
        // The return inside this inline let exits doSearch, so a blank query only shows a toast
        // and leaves searchText unchanged.
        mSearchBox?.text?.toString()?.trim()?.let {
            if (it.isBlank()) {
                ToastUtils.showToast(R.string.debug_switch_fe_host_detail_should_fill_host_url)
                return
            }
            // Writes the trimmed query back into the box, dropping any surrounding spaces the user
            // typed.
            mSearchBox?.setText(SpannableStringBuilder(it))

            (mTitleBar as? SearchTitleBar)?.setSearchVisible(false)

            // Skips the query once the activity is finishing or destroyed; searchText is updated
            // only when a search is actually issued.
            if (!isDestroyed && !isFinishing) {
                viewModel.search(it)
                searchText = it
            }
        }
    }
}
