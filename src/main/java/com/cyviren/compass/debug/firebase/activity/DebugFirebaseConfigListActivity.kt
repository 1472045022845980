/*
 * A debug screen listing remote config entries, with search, reset and reload after edits. The
 * ViewModel's configs LiveData feeds the adapter, and filterConfigs drives every change: a plain
 * load in initEvent, the search key in doSearch, and searchText with true after a reset or a
 * successful edit. searchText holds the last accepted search so reloads keep the current filter.
 * The title bar is replaced with a SearchTitleBar whose search box is read lazily. Lifecycle
 * overrides pass throwables from super to GaeaExceptionCatcher.
 */
package com.cyviren.compass.debug.firebase.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.DebugConfig
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.debug.firebase.adapter.FirebaseConfigAdapter
import com.cyviren.compass.debug.firebase.viewmodel.FirebaseConfigViewModel
import com.cyviren.compass.remoteconfig.RemoteConfigHolder
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener
import com.cyviren.compass.ui.widget.titlebar.SearchTitleBar
import com.cyviren.compass.util.KeyboardHelper
import com.cyviren.compass.viewmodel.AppViewModelFactory

/**
 * firebase配置实验List页面
 */
class DebugFirebaseConfigListActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DebugFirebaseConfigListActivity::class.java))
        }

        /**
         * onActivityResult reloads the list only when the result carries this request code.
         */
        const val EDIT_FIRE_BASE_CONFIG_REQUEST_CODE = 20000
    }

    /**
     * Resolved once and cached, so the first access must come after initTitleBar assigns
     * mTitleBar; an earlier access would cache null for good.
     */
    private val mSearchBox by lazy {
        (mTitleBar as? SearchTitleBar)?.getSearchBox()
    }

    /**
     * Empty until a search is accepted; reset and post-edit reloads pass it again so the filter is
     * kept.
     */
    private var searchText: String = ""

    /**
     * Fails with IllegalStateException if the application is not a BaseApplication, because the
     * shared factory is built from it.
     */
    private val viewModel: FirebaseConfigViewModel by lazy {
        val curApplication = application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(
            this,
            AppViewModelFactory.getInstance(curApplication)
        ).get(FirebaseConfigViewModel::class.java)
    }


    private val adapter by lazy {
        FirebaseConfigAdapter()
    }

    /**
     * The keyboard is hidden first, so it closes even when the input is rejected below.
     */
    private fun doSearch() {
        val binder = findViewById<DragSelectRecyclerView>(R.id.recycler_view).windowToken
        KeyboardHelper.hideKeyboard(this, binder)

        // A missing search box ends the search silently; blank text shows a toast.
        val key = mSearchBox?.text?.toString()?.trim() ?: return
        if (key.isBlank()) {
            ToastUtils.showToast(R.string.share_keyword_illegal)
            return
        }
        // Writes the trimmed key back, so " abc " is shown as "abc".
        mSearchBox?.setText(SpannableStringBuilder(key))
        (mTitleBar as? SearchTitleBar)?.setSearchBoxFocusable(false)
        // Skips filtering while the activity is being destroyed or finishing, and searchText is
        // then left unchanged.
        if (isDestroyed || this.isFinishing) return
        viewModel.filterConfigs(key)
        searchText = key
    }

    private fun initTitleBar() {
        mTitleBar = SearchTitleBar(this).apply {
            setTitleBarClickListener(object : ICommonTitleBarClickListener {
                override fun onBackButtonClicked() {
                    finish()
                }

                override fun onRightButtonClicked(v: View?) {
                    doSearch()
                }
            })
        }
        // Searches only when the event reports Enter; a null event does nothing. Returning false
        // leaves the event unconsumed.
        mSearchBox?.setOnEditorActionListener { _, _, event ->
            if (event?.keyCode == KeyEvent.KEYCODE_ENTER) doSearch()
            false
        }
        mSearchBox?.hint = getString(R.string.firebase_config_search_hint)
    }

    private fun initViewData() {
        //重置按钮
        findViewById<TextView>(R.id.tv_reset).setOnClickListener {
            //遍历所有的 key 删除之前修改的值
            RemoteConfigHolder.ConfigStore.getConfig()?.all?.forEach {
                DebugConfig.instance.remove(it.key)
            }
            //重新加载 configs 数据
            viewModel.filterConfigs(searchText, true)
            StatisticsReporter.reportEvent("my_test_switch_firebase_config_reset_click")
        }
        val recyclerView = findViewById<DragSelectRecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        findViewById<DragSelectRecyclerView>(R.id.recycler_view).adapter = adapter
    }

    override fun initEvent() {
        super.initEvent()

        // Null lists are ignored, so the adapter keeps its previous entries.
        viewModel.configs.observe(this) { userLivePlayBeans ->
            if (userLivePlayBeans != null) {
                adapter.setConfigList(userLivePlayBeans)
            }
        }

        // First load, with no search text.
        viewModel.filterConfigs()
    }

    override fun getLayoutId(): Int = R.layout.activity_debug_firebase_config_list

    override fun initView() {
        initViewData()
        // The SearchTitleBar exists only after initTitleBar, so mSearchBox can be read from here
        // on.
        initTitleBar()
        StatisticsReporter.reportPageShow("my_test_switch_firebase_config_show")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Reloads only when the edit screen returns RESULT_OK; backing out of it leaves the
            // list as it was.
            if (resultCode == RESULT_OK && requestCode == EDIT_FIRE_BASE_CONFIG_REQUEST_CODE) {
                viewModel.filterConfigs(searchText, true)
            }
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    /**
     * Failures in super are handed to the crash catcher instead of crashing.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

}
