/*
 * Lists remote config entries for debugging, with search, editing of single entries and a reset of
 * local overrides. Entries come from the configList LiveData of DebugConfigViewModel, observed in
 * initEvent and pushed into DebugConfigAdapter, while fetchConfigs triggers the first load and
 * later searches. The title bar is replaced by a search bar whose button or Enter key runs
 * doSearch, which remembers the query in searchText. After a RESULT_OK for
 * EDIT_FIRE_BASE_CONFIG_REQUEST_CODE, or after a reset, reloadConfigs runs again with that
 * remembered query.
 */
package com.jaldevel.drive.debug.firebase.activity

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
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.jaldevel.drive.debug.firebase.viewmodel.DebugConfigViewModel
import com.jaldevel.drive.debug.firebase.adapter.DebugConfigAdapter
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.kernel.architecture.config.ConfigStore
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.SearchBox
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener
import com.jaldevel.drive.ui.widget.titlebar.SearchTitleBar
import com.jaldevel.drive.util.KeyboardUtil
import com.jaldevel.drive.firebase.FirebaseConfigHolder

class DebugFirebaseConfigListActivity : BaseActivity() {
    /**
     * Lazily read from the title bar, so it is non-null only if first read after initTitleBar
     * installs a SearchTitleBar; an earlier read would cache null for good.
     */
    private val mSearchBox: SearchBox? by lazy {
        (mTitleBar as? SearchTitleBar)?.searchBox
    }

    /**
     * Built on first use with the app's factory; check throws IllegalStateException if the
     * application is not a BaseApplication.
     */
    private val viewModel: DebugConfigViewModel by lazy {
        val curApplication = application
        check(curApplication is BaseApplication) {
            "curApplication($curApplication) is not BaseApplication"
        }
        ViewModelProvider(this, ViewModelFactories.createFactory(curApplication))[
            DebugConfigViewModel::class.java
        ]
    }
    private val adapter: DebugConfigAdapter by lazy {
        DebugConfigAdapter()
    }
    /**
     * Last query sent to the view model, reused by reloads; it stays empty until a search
     * succeeds.
     */
    private var searchText = ""

    override fun initView() {
        initViewData()
        initTitleBar()

        StatisticsLogger.logShow("synetor_test_switch_firebase_config_show")
    }

    override fun initEvent() {
        super.initEvent()
        viewModel.configList().observe(this) {
            // Null emissions are ignored, so the adapter keeps its previous data.
            it?.let { list -> adapter.updateData(list) }
        }
        // Called without a query for the initial, unfiltered request.
        viewModel.fetchConfigs()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == EDIT_FIRE_BASE_CONFIG_REQUEST_CODE) {
            viewModel.reloadConfigs(searchText, true)
        }
    }

    private fun initTitleBar() {
        // Replaces the base title bar; mSearchBox depends on this instance being a SearchTitleBar.
        mTitleBar = SearchTitleBar(this)
        mTitleBar.setClickListener(object : ICommonTitleBarClickListener {
            override fun onRightButtonClicked(v: View?) {
                doSearch()
            }

            override fun onBackButtonClicked() {
                finish()
            }
        })

        // Only Enter key events trigger the search; editor actions that arrive with a null event
        // are ignored. Returning false leaves the event unconsumed.
        mSearchBox?.setOnEditorActionListener { _, _, event ->
            if (event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                doSearch()
            }
            false
        }
        mSearchBox?.setHint(getString(R.string.common_search_hint))
    }

    private fun initViewData() {
        findViewById<TextView>(R.id.btn_reset).apply {
            setOnClickListener {
                // Removes the local override of every key the remote config knows, then reloads
                // with the current query; nothing is removed when the remote config is
                // unavailable.
                FirebaseConfigHolder.getRemoteConfig()?.all?.forEach {
                    ConfigStore.remove(it.key)
                }
                viewModel.reloadConfigs(searchText, true)
                StatisticsLogger.logEvent("synetor_test_switch_firebase_config_reset_click")
            }
        }
        findViewById<DragSelectRecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@DebugFirebaseConfigListActivity).apply {
                orientation = RecyclerView.VERTICAL
            }
        }
        findViewById<DragSelectRecyclerView>(R.id.recycler_view).adapter = adapter
    }

    private fun doSearch() {
        val imm = findViewById<DragSelectRecyclerView>(R.id.recycler_view).windowToken
        KeyboardUtil.hideKeyboard(this, imm)
        // A missing search box aborts silently, while a blank query shows a hint toast instead.
        val queryCondition = mSearchBox?.text?.toString()?.trim() ?: return
        if (queryCondition.isBlank()) {
            ToastUtils.showToast(R.string.debug_firebase_config_value_hint)
            return
        }
        // Writes back the trimmed text, for example "  abc " becomes "abc", then leaves search
        // mode.
        mSearchBox?.text = SpannableStringBuilder(queryCondition)
        (mTitleBar as? SearchTitleBar)?.setSearchMode(false)
        // Skips the fetch while the screen is going away, which also leaves searchText unchanged.
        if (isDestroyed || isFinishing) return
        viewModel.fetchConfigs(queryCondition)
        // Stored only after the fetch, so later reloads after an edit or a reset repeat this
        // query.
        searchText = queryCondition
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_debug_firebase_config_list
    }

    companion object {
        /**
         * Matched in onActivityResult; the edit screen must be started with this code for the list
         * to refresh.
         */
        const val EDIT_FIRE_BASE_CONFIG_REQUEST_CODE = 20000

        fun start(context: Context) {
            val intent = Intent(context, DebugFirebaseConfigListActivity::class.java)
            context.startActivity(intent)
        }
    }
}
