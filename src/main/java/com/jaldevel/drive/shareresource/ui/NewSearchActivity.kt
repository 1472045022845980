/*
 * Hosts a search screen: a title bar with a search box on top and a SearchRecommendFragment placed
 * in the content container below. The launch extras (video-only flag, source tag, hint) are read
 * lazily from the intent; the source is logged on create and the hint fills the box. The right
 * button or the editor action runs doSearch, which either opens URL-like input as a web page or
 * passes the text to a SearchViewModel held in a store shared through a registry key. Back and
 * finish first defer to the fragment and the title bar, and the activity only closes once the
 * fragment reports view mode.
 */
package com.jaldevel.drive.shareresource.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.ads.AdManager
import com.jaldevel.drive.base.utils.ActivityUtils
import com.jaldevel.drive.base.utils.PerformanceTracker
import com.jaldevel.drive.extension.ViewModelStoreHolder
import com.jaldevel.drive.extension.ViewModelStoreRegistry
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.network.search.component.UrlOpener
import com.jaldevel.drive.shareresource.R
import com.jaldevel.drive.shareresource.ShareResourceReporter
import com.jaldevel.drive.shareresource.viewmodel.SearchViewModel
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.SearchBox
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener
import com.jaldevel.drive.ui.widget.titlebar.SearchTitleBar
import com.jaldevel.drive.util.DisplayUtils

class NewSearchActivity : BaseActivity() {
    companion object {
        const val EXTRA_FROM_SHARE_RESOURCE = "extra_from_share_resource"
        const val EXTRA_SEARCH_FROM = "extra_search_from"
        const val EXTRA_SEARCH_HINT = "extra_search_hint"
        const val EXTRA_SEARCH_VIDEO = "extra_search_video"

        fun startNewSearchActivity(
            context: Context,
            searchVideo: Boolean,
            darkMode: Boolean,
            from: String,
            searchHint: String
        ) {
            context.startActivity(
                createIntent(
                    context,
                    searchVideo,
                    from,
                    searchHint
                )
            )
        }

        /**
         * The three extras written here are the ones the lazy properties read back, which fall
         * back to false and "" when an extra is absent.
         */
        fun createIntent(context: Context, searchVideo: Boolean, from: String, searchHint: String): Intent {
            val intent = Intent(context, NewSearchActivity::class.java)
            intent.putExtra(EXTRA_SEARCH_VIDEO, searchVideo)
            intent.putExtra(EXTRA_SEARCH_FROM, from)
            intent.putExtra(EXTRA_SEARCH_HINT, searchHint)
            return intent
        }
    }

    // 共享的ViewModel：按key复用ViewModelStore，并绑定当前页面的生命周期
    private val vm: SearchViewModel by run {
        // The holder is looked up by the shared key and is created and registered only on first
        // use, so every screen resolving the same key reuses one store and therefore one
        // SearchViewModel instance.
        val key = SearchViewModel.shareKey()
        val storeHolder = if (ViewModelStoreRegistry.viewModelStores().keys.contains(key)) {
            ViewModelStoreRegistry.viewModelStores()[key]!!
        } else {
            ViewModelStoreHolder().also {
                ViewModelStoreRegistry.viewModelStores()[key] = it
            }
        }
        storeHolder.bindLifecycleOwner(this)
        // ViewModelLazy defers creation until vm is first read, and NewInstanceFactory builds
        // SearchViewModel through its no-argument constructor.
        ViewModelLazy(
            SearchViewModel::class,
            { storeHolder.viewModelStore },
            { ViewModelProvider.NewInstanceFactory() }
        )
    }

    /**
     * Null when mTitleBar is not a SearchTitleBar; because lazy caches its first result, it must
     * not be read before initTitleBar assigns mTitleBar.
     */
    internal val mSearchBox: SearchBox? by lazy {
        (mTitleBar as? SearchTitleBar)?.getSearchBox()
    }

    //是否只搜索视频
    private val searchVideo by lazy {
        intent.getBooleanExtra(EXTRA_SEARCH_VIDEO, false)
    }

    private val from by lazy {
        intent.getStringExtra(EXTRA_SEARCH_FROM) ?: ""
    }

    private val searchHint by lazy {
        intent.getStringExtra(EXTRA_SEARCH_HINT) ?: ""
    }

    /**
     * One fragment instance, built with the video-only flag; finish, onBackPressed and
     * onActivityResult all forward to this same object.
     */
    private val newSearchFragment by lazy {
        SearchRecommendFragment.newInstance(searchVideo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Theme and window setup come before super.onCreate so they are in place before the base
        // class builds the content.
        ActivityUtils.setupTheme(this)
        ActivityUtils.setupWindow(this)
        super.onCreate(savedInstanceState)

        StatisticsLogger.logEvent(
            "enter_new_search",
            from
        )
        AdManager.searchAd.loadAd()
        // The reporter cache is cleared both on entry and in onDestroy.
        ShareResourceReporter.clearCache()
    }

    override fun getLayoutId(): Int = R.layout.activity_new_search

    override fun needSetStatusBar(): Boolean = false

    override fun initView() {
        // The placeholder grows by the system status bar height on top of its layout height, e.g.
        // 0 plus a 24px status bar gives 24px.
        findViewById<View>(R.id.status_bar).apply {
            val layoutParams = layoutParams
            layoutParams.height += DisplayUtils.getStatusBarHeight(this@NewSearchActivity)
            this.layoutParams = layoutParams
        }
        initTitleBar()
        addFragment()
    }

    private fun initTitleBar() {
        mTitleBar = SearchTitleBar(this).apply {
            this.setTitleBarClickListener(object : ICommonTitleBarClickListener {

                override fun onRightButtonClicked(view: View) {
                    doSearch()
                }

                override fun onBackButtonClicked() {
                    this@NewSearchActivity.onBackPressed()
                }
            })
        }
        mSearchBox?.setOnEditorActionListener(TextView.OnEditorActionListener { _, _, event ->
            if (event == null || (event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                doSearch()
            }
            false
        })
        mSearchBox?.requestFocus()
        mSearchBox?.setHint(searchHint)
        findViewById<ConstraintLayout>(R.id.search_wrapper).let {
            it.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        }

        // 去掉原有的输入长度限制
        mSearchBox?.filters = mSearchBox?.filters?.filter {
            it !is InputFilter.LengthFilter
        }?.toMutableList()?.apply {
            add(InputFilter.LengthFilter(Int.MAX_VALUE))
        }?.toTypedArray()

        mSearchBox?.setOnClearInputListener {
            vm.onSearchTextCleared()
        }

        findViewById<View>(R.id.statusbar_holder_view)?.setBackgroundResource(
            R.color
                .statusbar_default_color_light
        )
    }

    /**
     * Trimmed box text, with null or blank turned into "".
     */
    private val currentSearchtext: String
        get() = mSearchBox?.text?.toString()?.trim().let {
            when {
                it.isNullOrBlank() -> ""
                else -> it
            }
        }

    private fun doSearch() {
        //收起软键盘
        hideSoftKeyboard()

        // An empty box falls back to the hint, unless the hint is blank or equals the web keyword
        // string; in both of those cases a toast is shown and nothing is searched.
        val text = currentSearchtext.let {
            if (it.isBlank()) {
                val hint = searchHint
                if (hint.isBlank()) {
                    ToastUtils.showToast(R.string.shareresource_please_input_text)
                    return@doSearch
                } else if (hint.trim() == getString(R.string.shareresource_web_keyword)) {
                    ToastUtils.showToast(R.string.shareresource_please_input_text)
                    return@doSearch
                }
                return@let searchHint
            }
            it
        }

        val trimText: String = text.trim()

        if (Patterns.WEB_URL.matcher(trimText).matches() || URLUtil.isValidUrl(text)) {
            val url = when {
                trimText.startsWith("https://") || trimText.startsWith("http://") -> trimText
                else -> "https://$trimText"
            }
            vm.saveSearchRecord(url, true)

            UrlOpener.openUrl(this, "", url, false)
        } else {
            // Writes the chosen text, possibly the hint, back into the box, so the query that
            // vm.search reads through currentSearchtext is that same text, trimmed.
            mSearchBox?.setText(SpannableStringBuilder(text))

            // Checked after the box update and before the ViewModel call, so a closing screen
            // starts no search.
            if (isDestroyed || isFinishing) {
                return
            }
            vm.search(currentSearchtext)
            PerformanceTracker.trace(5029)
        }
    }

    /**
     * 收起软键盘
     */
    private fun hideSoftKeyboard() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // The window token comes from the content container that holds the fragment.
        inputManager?.hideSoftInputFromWindow(findViewById<FrameLayout>(R.id.content).windowToken, 0)
    }

    /**
     * 嵌套原有的Fragment
     */
    private fun addFragment() {
        // commitAllowingStateLoss lets the add run even after state has been saved, and in that
        // case the transaction is not kept across a state restore.
        supportFragmentManager.beginTransaction()
            .add(R.id.content, newSearchFragment)
            .commitAllowingStateLoss()
    }

    override fun finish() {
        // Outside view mode, finishing only switches the title bar back to view mode, and the
        // screen stays open.
        if (newSearchFragment.isViewMode()) {
            super.finish()
        } else {
            titleBar.switchToViewMode()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        newSearchFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()
        //如果来源于网页搜索则进入时及返回时都不需要动画
        if (from == "extra_from_web_search") {
            overridePendingTransition(0, 0)
        }
    }

    // Override Activity onBackPressed, use fragment instead
    override fun onBackPressed() {
        // The fragment handles back first, and true consumes the press. Otherwise
        // super.onBackPressed goes on to finish, which checks view mode again.
        if (newSearchFragment.onBackKeyPressed()) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        ShareResourceReporter.clearCache()
    }
}
