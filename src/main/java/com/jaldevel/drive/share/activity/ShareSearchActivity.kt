/*
 * Provides a search for files to share, shown as a bottom panel. Each change to the search box
 * either shows the empty notice or runs the query in a ShareSearchFragment attached under
 * search_content. Selections made in the fragment are kept in ShareSelection, and after each one
 * the operate panel and the share button label are refreshed from its count. Sharing goes through
 * ShareActivityHelper's dialog into ShareResultViewModel, whose observer opens ShareResultDialog
 * for successful results. onActivityResult can replay the stored URL as a success, and opening the
 * page logs enter_share_search_page.
 */
package com.jaldevel.drive.share.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.extension.getViewModel
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.share.ShareResultDialog
import com.jaldevel.drive.share.ShareSelection
import com.jaldevel.drive.share.fragment.ShareSearchFragment
import com.jaldevel.drive.share.viewmodel.ShareResultViewModel
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.component.ComponentNavigator
import com.torsavio.united.core.os.addFragment
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show
import kotlin.math.roundToInt

class ShareSearchActivity : BaseActivity() {

    companion object {
        /**
         * Starts the search page with no extras; everything it shows comes from the typed query
         * and from ShareSelection.
         */
        fun start(
            context: Context
        ) {
            val intent = Intent(
                context,
                ShareSearchActivity::class.java
            )
            context.startActivity(intent)
        }
    }

    /**
     * Reuses a ShareSearchFragment already in search_content, as after the activity is recreated,
     * and otherwise builds a new one. It is resolved once, on first access, which happens on the
     * first non-empty query.
     */
    private val fragment: ShareSearchFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.search_content) as? ShareSearchFragment
            ?: ShareSearchFragment()
    }

    /**
     * One lazily created instance is shared by the share callback, the observer and
     * onActivityResult.
     */
    private val shareResultViewModel: ShareResultViewModel by lazy { getViewModel(ShareResultViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Throwables from super.onCreate, window setup or the transition are passed to
        // GaeaExceptionCatcher.handler and not rethrown.
        try {
            super.onCreate(savedInstanceState)
        val densityDpi = resources.displayMetrics.density
        // Shown as a bottom panel that leaves 40dp free at the top of the screen
        window.setGravity(Gravity.BOTTOM)
        window.attributes.width = DeviceInfoUtils.getScreenWidth()
        // Height is the screen height minus 40dp in pixels. At density 3.0 that removes 120px.
        window.attributes.height = DeviceInfoUtils.getScreenHeight() - (40F * densityDpi).roundToInt()
        overridePendingTransition(
            com.jaldevel.drive.resource.R.anim.anim_pop_enter_animation,
            com.jaldevel.drive.resource.R.anim.anim_pop_exit_animation
        )
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_share_search

    override fun initView() {
        val searchView = findViewById<EditText>(R.id.edit_search)
        searchView.requestFocus()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        searchView.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Runs on every edit, deletions included, so each keystroke runs the query again;
                // clearing the text takes the empty-view path.
                searchFileWithName(s.toString())
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            // Setting empty text fires onTextChanged, which calls showEmptyView and so hides this
            // button too.
            searchView.setText("")
        }
        findViewById<TextView>(R.id.btn_history).setOnClickListener {
            ShareActivityHelper.openSearchHistory(this)
        }
        findViewById<TextView>(R.id.btn_share_link).setOnClickListener {
            ShareActivityHelper.showShareDialog(this) { success, shareUrl, _ ->
                shareResultViewModel.onShareResult(success, shareUrl)
            }
        }
        // Handled the same way as in the file detail panel. Failed results are ignored, and
        // successful ones open the dialog with the ShareSelection count and the URL, or an empty
        // string when the URL is null.
        shareResultViewModel.result.observe(this) {
            if (!it.first) {
                return@observe
            }
            ShareResultDialog.show(this, selectedCount = ShareSelection.getSelectedCount(), shareUrl = it.second ?: "", onShareMore = {
                ComponentNavigator.switchMainTab(this@ShareSearchActivity, "TAB_HOME_CARD")
            }, onManageShare = {
                ComponentNavigator.switchMainTab(this@ShareSearchActivity, "TAB_SHARE")
            })
        }
        // Sets the panel and the label from the current selection before any search, so an
        // existing selection shows at once.
        updateSelectedCount()
        StatisticsLogger.logEvent("enter_share_search_page")
    }

    private fun searchFileWithName(fileName: String) {
        // Covers both an empty box and the result of clearing it; no query is run for an empty
        // string.
        if (TextUtils.isEmpty(fileName)) {
            showEmptyView()
            return
        }
        // Switches from the notice to the results container, the reverse of showEmptyView.
        findViewById<TextView>(R.id.tv_notice).hide()
        findViewById<FrameLayout>(R.id.search_content).show()
        findViewById<ImageView>(R.id.iv_delete).show()
        // The fragment is attached only once, on the first non-empty query, and later queries
        // reuse it; the selection listener is set on every query.
        if (!fragment.isAdded) {
            addFragment(fragment, R.id.search_content)
        }
        fragment.setOnItemSelectedChange {
            updateSelectedCount()
        }
        // Runs after the attach check; the fragment receives each query string exactly as typed.
        fragment.searchFiles(fileName)
    }

    private fun updateSelectedCount() {
        // With count 0 the operate panel is hidden. With count 3 it is visible and the button
        // shows the share_selected_count string filled with 3.
        val selectedCount = ShareSelection.getSelectedCount()
        findViewById<LinearLayout>(R.id.llOperatePanel).setVisible(selectedCount > 0)
        findViewById<TextView>(R.id.btn_share_link).text = getString(R.string.share_selected_count, selectedCount)
    }

    /**
     * Only the container is hidden; the fragment stays attached and is reused by the next
     * non-empty query.
     */
    private fun showEmptyView() {
        findViewById<TextView>(R.id.tv_notice).show()
        findViewById<FrameLayout>(R.id.search_content).hide()
        findViewById<ImageView>(R.id.iv_delete).hide()
    }

    override fun finish() {
        super.finish()
        // Applied after super.finish() so it replaces the default close transition.
        overridePendingTransition(
            com.jaldevel.drive.resource.R.anim.anim_pop_exit_animation,
            com.jaldevel.drive.resource.R.anim.anim_toast_out
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
        // Works as in the detail panel: an OK return for request 201 publishes the stored URL
        // again as a success, and nothing happens when there is none.
        if (requestCode == 201 &&
            resultCode == Activity.RESULT_OK) {
            val shareUrl = shareResultViewModel.lastResult?.second
            if (!shareUrl.isNullOrEmpty()) {
                shareResultViewModel.onShareResult(true, shareUrl)
            }
        }
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    /**
     * Throwables from the base class go to GaeaExceptionCatcher instead of propagating, as in
     * onCreate.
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
