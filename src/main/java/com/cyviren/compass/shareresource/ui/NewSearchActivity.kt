/*
 * Runs a search screen: a title-bar search box, a horizontal row of quick-input snippets shown
 * only while the keyboard is up, and a recommendation fragment in the content area. Typed text
 * passes through a TextWatcher that swaps the snippet set and cancels, then reschedules,
 * pre-searches on two view models. A submit from the right button, the keyboard action or the
 * start-search extra goes through doSearch, which either launches a URL or runs a keyword search.
 * The recommend cache is cleared on both create and destroy, and back presses and finish go to the
 * fragment before closing.
 */
package com.cyviren.compass.shareresource.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.FrameLayout
import androidx.core.view.isGone
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.united.core.util.mainthread.MainHandlerHolder
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.account.Account
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.base.utils.StatusBarUtils
import com.cyviren.compass.business.widget.common.SpacingItemDecoration
import com.cyviren.compass.extension.VMStore
import com.cyviren.compass.extension.vmStores
import com.cyviren.compass.shareresource.SearchRecommendCache
import com.cyviren.compass.shareresource.ui.adapter.TextListAdapter
import com.cyviren.compass.shareresource.util.AggregatedSearchReportUtil
import com.cyviren.compass.shareresource.viewmodel.SearchViewModel
import com.cyviren.compass.shareresource.viewmodel.SearchWebTabViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.statistics.clickEventTrace
import com.cyviren.compass.ui.widget.SearchBox
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener
import com.cyviren.compass.ui.widget.titlebar.SearchTitleBar
import com.cyviren.compass.util.KeyboardVisibilityListener
import app.search.launch.SearchLauncher
import kotlin.math.roundToInt

class NewSearchActivity : BaseActivity() {

    companion object {
        const val EXTRA_SEARCH_VIDEO = "extra_search_video"
        const val EXTRA_SEARCH_FROM = "extra_search_from"
        const val EXTRA_SEARCH_HINT = "extra_search_hint"
        const val EXTRA_FROM_SHARE_RESOURCE = "extra_from_share_resource"
        const val EXTRA_START_SEARCH = "extra_start_search"

        private const val QUICK_INPUT_LIST_SPACING = 12f
        private const val QUICK_INPUT_LIST_BORDER = 18f

        /**
         * Puts only the video, source and hint extras, so isNeedStartSearch reads false for an
         * activity opened with this intent.
         */
        fun createIntent(context: Context, searchVideo: Boolean, from: String, searchHint: String): Intent =
            Intent(context, NewSearchActivity::class.java).apply {
                putExtra(EXTRA_SEARCH_VIDEO, searchVideo)
                putExtra(EXTRA_SEARCH_FROM, from)
                putExtra(EXTRA_SEARCH_HINT, searchHint)
            }

        /**
         * Starts the activity directly; when startSearchNow is true, onCreate posts a search with
         * whatever the box holds, falling back to the hint.
         */
        fun startSearch(
            context: Context,
            searchVideo: Boolean,
            fromShareResource: Boolean,
            from: String,
            searchHint: String,
            startSearchNow: Boolean = false,
        ) {
            Intent(context, NewSearchActivity::class.java).apply {
                putExtra(EXTRA_SEARCH_VIDEO, searchVideo)
                putExtra(EXTRA_SEARCH_FROM, from)
                putExtra(EXTRA_SEARCH_HINT, searchHint)
                putExtra(EXTRA_START_SEARCH, startSearchNow)
                putExtra(EXTRA_FROM_SHARE_RESOURCE, fromShareResource)
            }.let {
                context.startActivity(it)
            }
        }
    }

    // View models are shared through a store registered under the view model's key
    private val vm: SearchViewModel by run {
        // The run block executes when the delegate is built, during activity construction, so
        // register happens then; ViewModelLazy creates the view model only on first access.
        val key = SearchViewModel.commonTag
        val store = if (vmStores.keys.contains(key)) {
            vmStores[key]!!
        } else {
            VMStore().also { vmStores[key] = it }
        }
        store.register(this)
        ViewModelLazy(SearchViewModel::class, { store.viewModelStore }, { ViewModelProvider.NewInstanceFactory() })
    }
    private val vmWebSearch: SearchWebTabViewModel by run {
        val key = SearchWebTabViewModel.TAG
        val store = if (vmStores.keys.contains(key)) {
            vmStores[key]!!
        } else {
            VMStore().also { vmStores[key] = it }
        }
        store.register(this)
        ViewModelLazy(SearchWebTabViewModel::class, { store.viewModelStore }, { ViewModelProvider.NewInstanceFactory() })
    }

    /**
     * Null when mTitleBar is not a SearchTitleBar; because lazy caches its first result, even
     * null, the first read must come after initTitleBar assigns mTitleBar.
     */
    internal val mSearchBox: SearchBox? by lazy {
        (mTitleBar as? SearchTitleBar)?.searchBox
    }

    private val searchVideo by lazy {
        intent.getBooleanExtra(EXTRA_SEARCH_VIDEO, false)
    }

    private val from by lazy {
        intent.getStringExtra(EXTRA_SEARCH_FROM) ?: ""
    }

    private val searchHint by lazy {
        intent.getStringExtra(EXTRA_SEARCH_HINT) ?: ""
    }

    private val isNeedStartSearch by lazy {
        intent.getBooleanExtra(EXTRA_START_SEARCH, false)
    }

    /**
     * No synchronization, so it must only be read on one thread, after the content view exists.
     */
    private val quickInputList by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RecyclerView>(R.id.quick_input_list)
    }

    /**
     * Shown while the box is empty: prefixes a user types before a host.
     */
    private val emptyQuickText by lazy { mutableListOf("www.", "m.", "wap.") }
    /**
     * Shown once the box has text. Example: a display name of "BR" adds ".br", giving [".", "/",
     * ".com", ".br"]; the Account value is read only once, on first use.
     */
    private val notEmptyQuickText by lazy {
        mutableListOf(".", "/", ".com").also { list ->
            appendQuickInput()?.let(list::add)
        }
    }

    private val keyboardDetector = KeyboardVisibilityListener()

    private var newSearchFragment: SearchRecommendFragment? = null
    private lateinit var quickInputAdapter: TextListAdapter

    override fun getLayoutId(): Int = R.layout.share_resource_search_activity

    override fun needSetStatusBar(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window and status bar are configured here, and needSetStatusBar returns false for
        // the base class.
        StatusBarUtils.setupWindow(this)
        StatusBarUtils.setupStatusBar(this)
        super.onCreate(savedInstanceState)
        StatisticsReporter.reportEvent("enter_new_search", from)
        AdManager.instance.videoSaveSuccessDialogAd.preload()

        // 清理缓存
        SearchRecommendCache.clear()

        // Posting defers the search until after the current creation pass, so the search box is
        // set up when doSearch reads it.
        if (isNeedStartSearch) {
            MainHandlerHolder.MainThreadHelper.post {
                doSearch()
                hideSoftKeyboard()
            }
        }
    }

    override fun initView() {
        initTitleBar()

        // A tapped snippet is handed to insertToSearchBox.
        quickInputAdapter = TextListAdapter(::insertToSearchBox).also { adapter ->
            quickInputList.adapter = adapter
        }
        quickInputList.layoutManager = LinearLayoutManager(quickInputList.context, LinearLayoutManager.HORIZONTAL, false)
        // Dimensions are dp scaled to pixels: at density 2.0, spacing 12 becomes 24 px and border
        // 18 becomes 36 px.
        quickInputList.addItemDecoration(
            SpacingItemDecoration(
                0,
                (resources.displayMetrics.density * QUICK_INPUT_LIST_SPACING).roundToInt(),
                (resources.displayMetrics.density * QUICK_INPUT_LIST_BORDER).roundToInt(),
            )
        )

        keyboardDetector.observeKeyboardVisibility(window.decorView) { keyboardShown ->
            quickInputList.isGone = !keyboardShown
        }

        // Picks the initial snippet set; after this the TextWatcher switches sets on
        // empty/non-empty transitions.
        quickInputAdapter.setTexts(
            when {
                mSearchBox?.text.isNullOrEmpty() -> emptyQuickText
                else -> notEmptyQuickText
            }
        )

        addFragment()
    }

    private fun addFragment() {
        val tag = "NewSearchFragment"
        // Reuses a fragment already registered under the tag, so a recreated activity does not add
        // a second copy; commitAllowingStateLoss lets the add go through even after state has been
        // saved.
        val pagerFragment = supportFragmentManager.findFragmentByTag(tag) as? SearchRecommendFragment
            ?: SearchRecommendFragment.getInstance(searchVideo, isNeedStartSearch)
                .also {
                    supportFragmentManager.beginTransaction()
                        .add(R.id.content_layout, it, tag)
                        .commitAllowingStateLoss()
                }
        newSearchFragment = pagerFragment
    }

    /**
     * Resolves the keyword from the box, falling back to the hint. Example: blank box and hint
     * "cats" searches "cats"; a blank hint, or one equal to shot_video_search_hint, shows a toast
     * and stops.
     */
    private fun doSearch() {
        hideSoftKeyboard()
        var keyword = getCurrentSearchtext()
        if (keyword.isBlank()) {
            if (searchHint.isBlank()) {
                ToastUtils.showToast(R.string.network_disconnected)
                return
            }
            if (searchHint.trim() == getString(R.string.shot_video_search_hint)) {
                ToastUtils.showToast(R.string.network_disconnected)
                return
            }
            keyword = searchHint
        }
        val k = keyword.trim().toString()
        val isUrlLink = Patterns.WEB_URL.matcher(k).matches() || URLUtil.isValidUrl(keyword)
        if (isUrlLink) {
            val url = if (k.startsWith("https://") || k.startsWith("http://")) k else "https://$k"
            vm.saveSearchRecord(url, true)
            SearchLauncher.startSearch(this, "", url, false)
            clickEventTrace("query_content", "search", "", "") {
                to("query", url)
            }
        } else {
            AggregatedSearchReportUtil.recordSearchText()
            // Writing the keyword back makes a hint-derived keyword visible and fires the
            // TextWatcher, which cancels and reschedules pre-searches before the full search
            // below.
            mSearchBox?.setText(SpannableStringBuilder(keyword))
            // A finishing or destroyed activity records nothing and sends no message.
            if (!isDestroyed && !isFinishing) {
                vm.search(getCurrentSearchtext())
                MessageDispatcher.instance.sendMessage(5029)
            }
        }
    }

    /**
     * Maps a lowercased display name to a country domain suffix; any other name gives null, so no
     * extra snippet is added.
     */
    private fun appendQuickInput() = when (Account.instance.displayName.lowercase()) {
        "br" -> ".br"
        "vn" -> ".vn"
        "in" -> ".in"
        "ph" -> ".ph"
        "eg" -> ".eg"
        "th" -> ".th"
        "mx" -> ".mx"
        "id" -> ".id"
        "kr" -> ".kr"
        else -> null
    }

    private fun getCurrentSearchtext(): String {
        // Returns the trimmed box text, or "" when the box is missing, null or blank.
        return mSearchBox?.text?.toString()?.trim().let { if (it.isNullOrBlank()) "" else it }
    }

    private fun hideSoftKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Any view's window token works here; content_layout is used to reach this window.
        imm?.hideSoftInputFromWindow(findViewById<FrameLayout>(R.id.content_layout).windowToken, 0)
    }

    private fun initTitleBar() {
        mTitleBar = SearchTitleBar(this).apply {
            setClickListener(object : ICommonTitleBarClickListener {
                override fun onBackButtonClicked() {
                    onBackPressed()
                }

                override fun onRightButtonClicked(view: View?) {
                    doSearch()
                }
            })
        }

        // The keyboard's search action (a null event) or an ENTER key press triggers a search.
        // Returning false lets the default editor handling still run.
        mSearchBox?.setOnEditorActionListener { _, _, keyEvent ->
            if (keyEvent == null || (keyEvent.keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_DOWN)) {
                doSearch()
            }
            false
        }

        mSearchBox?.requestFocus()
        mSearchBox?.hint = searchHint
        // 去掉最大输入字数限制
        mSearchBox?.let {
            // Keeps all other filters in their order and replaces only length limits.
            val emptyList = it.filters.filter { it !is InputFilter.LengthFilter }
            it.filters = ( emptyList + InputFilter.LengthFilter(Int.MAX_VALUE)).toTypedArray()
        }
        // The clear button resets the view model's search state.
        mSearchBox?.setOnClearInputListener {
            vm.clearSearch()
        }
        mSearchBox?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Last trimmed text seen; starts empty to match the set chosen in initView. Example:
            // typing "a" into an empty box switches to the non-empty set, while "a" to "a " trims
            // to the same text and returns early without rescheduling.
            private var currentText = ""
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                val newText = editable?.toString()?.trim() ?: ""
                if (currentText == newText) {
                    return
                }

                when {
                    currentText.isEmpty() && newText.isNotEmpty() -> quickInputAdapter.setTexts(notEmptyQuickText)
                    currentText.isNotEmpty() && newText.isEmpty() -> quickInputAdapter.setTexts(emptyQuickText)
                }
                currentText = newText
                // Both pending pre-searches are cancelled first, so clearing the box leaves none
                // running.
                vm.cancelPreSearch()
                vmWebSearch.cancelPreSearch()
                if (newText.isBlank()) {
                    return
                }

                // Both view models receive the same trimmed text.
                vm.scheduleDebouncedPreSearch(newText)
                vmWebSearch.scheduleDelayedPreSearch(newText)
            }
        })

        findViewById<View>(R.id.ll_search_container)?.setBackgroundResource(R.drawable.bg_dn_search_background_round_rect_has_border)
    }

    /**
     * Inserts at the cursor or over the selection. Example: cursor at 3 in "abcdef" and "." gives
     * "abc.def"; a selected "cd" would be replaced by ".".
     */
    private fun insertToSearchBox(text: String) {
        val searchBox = mSearchBox ?: return
        val start = searchBox.selectionStart
        val end = searchBox.selectionEnd
        if (start < 0) { // no cursor
            searchBox.editableText.append(text)
            return
        }
        if (end >= 0) { //有段选中的范围
            searchBox.editableText.replace(start, end, text)
        }
    }

    override fun finish() {
        // Only closes when the fragment reports view mode; otherwise it leaves edit mode instead.
        // Since the back button reaches this through onBackPressed, one back press may only exit
        // editing.
        if (newSearchFragment?.isViewMode() == true) {
            super.finish()
        } else {
            titleBar.exitEditMode()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    override fun onPostResume() {
        super.onPostResume()
    }

    override fun onPause() {
        super.onPause()
        // Opening from web search disables the pause transition animation.
        if (from == "extra_from_web_search") {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
    }

    override fun onBackPressed() {
        // The fragment gets the first chance to consume back; true stops here.
        if (newSearchFragment?.onBackKeyPressed() == true)
            return
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared again so recommendations do not outlive this screen.
        SearchRecommendCache.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded so the fragment handles requests it started.
        newSearchFragment?.onActivityResult(requestCode, resultCode, data)
    }
}
