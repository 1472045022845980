/*
 * Bottom-sheet search page for picking files to share. Typing in the search box shows a
 * ShareSearchFragment and passes it the query, and each selection change in that fragment
 * refreshes the operation bar from ShareCloudFileCache. The share button goes through
 * ShareFileHelper, whose result is posted to ResultViewModel, and the resultLiveData observer
 * shows the home share-result dialog for successful shares only. The fragment is attached on the
 * first non-empty query and stays attached, so clearing the text only hides its container.
 */
package com.cyviren.compass.share.activity

import android.annotation.SuppressLint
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
import com.valnetec.drive.R
import com.jaldevel.drive.component.switchMainTab
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.torsavio.united.core.os.addFragment
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.extension.activityViewModel
import com.cyviren.compass.share.ShareCloudFileCache
import com.cyviren.compass.share.fragment.ShareSearchFragment
import com.cyviren.compass.share.showHomeShareResultDialog
import com.cyviren.compass.share.viewmodel.ResultViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import kotlin.math.roundToInt

/**
 * 分享模块搜索页
 * 负责搜索文件，分装了搜索过程相关动态行为
 */
class ShareSearchActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ShareSearchActivity::class.java))
        }
    }

    /**
     * Reuses a fragment already attached to search_content, such as one restored after recreation,
     * and creates a new one only when none is found. Because the value is lazy, this lookup runs
     * once, on first use.
     */
    private val fragment by lazy {
        supportFragmentManager.findFragmentById(R.id.search_content) as? ShareSearchFragment
            ?: ShareSearchFragment()
    }
    private val shareResultViewModel by lazy {
        activityViewModel(ResultViewModel::class.java)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView() {
        // Focus goes to the search box as soon as the page opens.
        findViewById<EditText>(R.id.search_text).requestFocus()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<EditText>(R.id.search_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every text change, including a clear from the delete button, so each
                // keystroke starts a new search.
                searchFileWithName(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // Setting empty text fires the watcher above, which switches the page back to the empty
        // view.
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            findViewById<EditText>(R.id.search_text).setText("")
        }
        // 已选择N个文件
        findViewById<TextView>(R.id.tvSelected).setOnClickListener {
            // Goes through the helper, so the tap does nothing while no files are selected.
            ShareFileHelper.openShareSearchIfSelected(this)
        }
        // 分享
        findViewById<TextView>(R.id.tvShare).setOnClickListener {
            // The callback only posts to the view model, and the observer decides whether to show
            // the dialog.
            ShareFileHelper.shareFile(this) { success, shareUrl, _ ->
                shareResultViewModel.postResult(success, shareUrl)
            }
        }
        shareResultViewModel.resultLiveData.observe(this) { (success, shareUrl) ->
            if (!success) {
                return@observe
            }

            // The count is read from the cache at the moment the dialog is shown.
            val size = ShareCloudFileCache.countAll()
            showHomeShareResultDialog(
                activity = this,
                shareCount = size,
                link = shareUrl.orEmpty(),
                gonHomeCallBack = {
                    switchMainTab(this, "TAB_HOME_CARD")
                },
                goOnShareCallback = {
                    switchMainTab(this, "TAB_SHARE")
                }
            )
        }

        // 根据已选择数量更新操作栏
        updateSelectedCount()
        // Reported each time initView runs, after the operation bar has been set from the current
        // selection count.
        StatisticsReporter.report("enter_share_search_page")
    }

    /**
     * 搜索文件，动态展示搜索布局相关行为
     * @param fileName 搜索内容
     */
    private fun searchFileWithName(fileName: String) {
        // TextUtils.isEmpty is true for an empty string, so clearing the box hides the results and
        // the delete icon instead of running a search.
        when (TextUtils.isEmpty(fileName)) {
            true -> {
                // 搜索内容为空时，隐藏搜索布局，只展示文案
                showEmptyView()
            }
            false -> {
                // 搜索内容布局
                findViewById<TextView>(R.id.tv_notice).hide()
                findViewById<FrameLayout>(R.id.search_content).show()
                findViewById<ImageView>(R.id.iv_delete).show()
                // 搜索文件布局
                if (!fragment.isAdded) {
                    addFragment(fragment, R.id.search_content)
                }
                // 设置选择变化监听，恢复的fragment也需要
                fragment.onItemSelectedChange = {
                    updateSelectedCount()
                }
                // Each call passes the full current text, not only the characters that changed.
                fragment.searchFiles(fileName)
            }
        }
    }

    /**
     * 根据已选择文件数更新操作栏和分享按钮文案
     */
    private fun updateSelectedCount() {
        val size = ShareCloudFileCache.countAll()
        // The bar is hidden when the count is zero and shown otherwise, and the share button text
        // carries the count through share_selected_count_share.
        findViewById<LinearLayout>(R.id.llOperatePanel).setVisible(size > 0)
        findViewById<TextView>(R.id.tvShare).text = getString(R.string.share_selected_count_share, size)
    }

    private fun showEmptyView() {
        findViewById<TextView>(R.id.tv_notice).show()
        findViewById<FrameLayout>(R.id.search_content).hide()
        findViewById<ImageView>(R.id.iv_delete).hide()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 返回成功且已有分享链接时，重新发送分享结果
        if (requestCode == 201) {
            if (resultCode == Activity.RESULT_OK) {
                // The stored result is a pair whose second element is the link. Reposting it with
                // true makes the observer show the result dialog again.
                val shareLink = shareResultViewModel.getCurrentResult()?.second
                if (!shareLink.isNullOrEmpty()) {
                    shareResultViewModel.postResult(true, shareLink)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setGravity(Gravity.BOTTOM)
        window.attributes.width = DeviceInfoUtils.getScreenWidth()
        // This converts 40dp to pixels: with density 2.75 it gives 110, which is subtracted from
        // the screen height so the sheet leaves a strip at the top.
        window.attributes.height = DeviceInfoUtils.getScreenHeight() - (40 * resources.displayMetrics.density).roundToInt()
        overridePendingTransition(R.anim.activity_bottom_enter_anim, R.anim.activity_no_anim)
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so the sheet slides down instead of using the default exit
        // animation.
        overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_bottom_exit_anim)
    }

    override fun getLayoutId() = R.layout.activity_share_search
}
