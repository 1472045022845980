/*
 * Lists the debug endpoint hosts and lets the user filter them by a search key, reload them, or
 * reset all saved overrides. Host data flows from the view model's hostsLiveData into the adapter.
 * The view model reloads saved hosts whenever the persistence layer's enabled state changes, and
 * it filters on a search or on a successful result from a child screen. The last applied search
 * text is kept so the same filter can be reapplied later.
 */
package com.cyviren.compass.debug.fe.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.debug.fe.DebugFEServerHostPersistence
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.cyviren.compass.debug.fehost.adapter.FeHostConfigAdapter
import com.cyviren.compass.debug.fe.viewmodel.DebugSwitchFEHostListViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.SearchBox
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener
import com.cyviren.compass.ui.widget.titlebar.SearchTitleBar
import com.cyviren.compass.util.KeyboardHelper
import com.cyviren.compass.viewmodel.AppViewModelFactory

class DebugSwitchFEHostListActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_debug_switch_fe_host_list

    /**
     * Evaluated once, on first access. If mTitleBar is not yet a SearchTitleBar at that moment,
     * null is cached for the rest of the activity's life.
     */
    private val mSearchBox: SearchBox? by lazy {
        (mTitleBar as? SearchTitleBar)?.searchBox
    }

    /**
     * Fails fast with IllegalStateException when the application is not a BaseApplication, because
     * the factory is built from it.
     */
    private val viewModel: DebugSwitchFEHostListViewModel by lazy {
        val curApplication = application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(
            this,
            AppViewModelFactory.getInstance(curApplication)
        )[DebugSwitchFEHostListViewModel::class.java]
    }

    /**
     * Holds the last filter that was actually applied, and stays empty until a search succeeds.
     */
    private var searchText = ""

    private val adapter: FeHostConfigAdapter by lazy {
        FeHostConfigAdapter()
    }

    private fun doSearch() {
        KeyboardHelper.hideKeyboard(this, findViewById<DragSelectRecyclerView>(R.id.recycler_view).windowToken)
        val searchBox = mSearchBox?: return
        val editable = searchBox.text?: return
        val text = editable.toString().trim()
        if (text.isBlank()) {
            ToastUtils.showToast(R.string.tips_debug_fe_enter_server_host)
            return
        }
        // Writes the trimmed text back so the box shows exactly what was searched; for example, "
        // abc " becomes "abc".
        searchBox.text = SpannableStringBuilder(text)
        (mTitleBar as? SearchTitleBar)?.setSearchBoxFocusable(false)
        // The filter and the searchText update run only while the activity is alive. A search
        // fired during teardown leaves the previous filter in place.
        if(!isDestroyed && !isFinishing){
            viewModel.filterHosts(text)
            searchText = text
        }
    }

    private fun initTitleBar() {
        // Must be assigned before mSearchBox is first read below, otherwise the lazy search box
        // resolves to null.
        mTitleBar = SearchTitleBar(this).apply {
            setClickListener(object: ICommonTitleBarClickListener {
                override fun onBackButtonClicked() {
                    finish()
                }

                override fun onRightButtonClicked(view: View?) {
                    doSearch()
                }
            })
        }
        mSearchBox?.setOnEditorActionListener { _, _, event ->
            if (event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                doSearch()
            }
            // Returning false leaves the event unconsumed. A null event, such as an IME action
            // without a key, triggers no search.
            false
        }
        mSearchBox?.hint = getString(R.string.search_key)
    }

    private fun initViewData() {
        findViewById<TextView>(R.id.tv_refresh).apply {
            setOnClickListener {
                viewModel.loadHosts()
            }
        }
        findViewById<TextView>(R.id.tv_reset).apply {
            setOnClickListener {
                val feServerHostPersistence = DebugFEServerHostPersistence
                // Clears the stored overrides only; this click does not itself ask the view model
                // to reload the list.
                feServerHostPersistence.reset()
                StatisticsReporter.report("my_test_switch_single_server_host_reset")
            }
        }
        findViewById<DragSelectRecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@DebugSwitchFEHostListActivity).apply {
                orientation = RecyclerView.VERTICAL
            }
            adapter = this@DebugSwitchFEHostListActivity.adapter
        }
    }

    override fun initView() {
        initViewData()
        initTitleBar()
        StatisticsReporter.reportPage("my_test_switch_single_server_host_show")
    }

    override fun initEvent() {
        super.initEvent()
        val feServerHostPersistence = DebugFEServerHostPersistence
        feServerHostPersistence.enabledState.observe(this) {
            viewModel.loadSavedHosts()
        }
        viewModel.hostsLiveData.observe(this) {
            it?.let {
                adapter.setHostList(it)
            }
        }
        // Initial load with the default filter arguments, run after both observers are attached.
        viewModel.filterHosts()
    }

    companion object {
        fun start(context: Context) {
            val starter = Intent(context, DebugSwitchFEHostListActivity::class.java)
            context.startActivity(starter)
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with request code 20001 reapplies the last search text, with
        // the second argument set to true; all other results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 20001){
                viewModel.filterHosts(searchText, true)
            }
        }
    }
}
