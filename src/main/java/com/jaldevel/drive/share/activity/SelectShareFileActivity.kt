/*
 * Hosts a bottom-anchored screen where the user picks cloud files to share, embedding one
 * file-list fragment and reacting to its callbacks. The fragment reports directory changes,
 * selection counts and whether the root directory is empty. From these, the activity updates the
 * title, back arrow, select-all icon, search bar and operate panel. A link is created through
 * ShareRouter's dialog, and the dialog's result is pushed into ShareResultViewModel. An observer
 * then shows ShareResultDialog for results flagged true. ShareSelection holds the chosen files,
 * supplies counts and is cleared in onDestroy.
 */
package com.jaldevel.drive.share.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.component.ComponentNavigator
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.extension.getViewModel
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.share.ShareResultDialog
import com.jaldevel.drive.share.ShareSelection
import com.jaldevel.drive.share.fragment.ShareFileListFragment
import com.jaldevel.drive.share.viewmodel.ShareResultViewModel
import com.jaldevel.drive.statistics.log
import com.jaldevel.drive.ui.manager.CommonDialogController
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.addFragment
import com.torsavio.united.widget.ViewVisibilityUtils
import kotlin.math.roundToInt

/**
 * 选择分享文件 Activity
 */
@Tag("SelectShareFileActivity")
class SelectShareFileActivity : BaseActivity() {
    /**
     * Lazy, so the view model is fetched through getViewModel on first access and then reused.
     */
    private val shareResultViewModel: ShareResultViewModel by lazy {
        getViewModel(ShareResultViewModel::class.java)
    }

    /**
     * One instance serves both initView and initEvent, so the listeners attach to the fragment
     * that is actually displayed.
     */
    private val shareFileListFragment by lazy {
        ShareFileListFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Any throwable, including one from super.onCreate, is passed to GaeaExceptionCatcher
        // instead of propagating.
        try {
            super.onCreate(savedInstanceState)
            //设置window
            window.setGravity(Gravity.BOTTOM)
            window.attributes.width = DeviceInfoUtils.getScreenWidth()
            // The height leaves a 48dp strip uncovered; at density 3.0 that subtracts 144 px from
            // the screen height.
            window.attributes.height = DeviceInfoUtils.getScreenHeight() - (48 * resources.displayMetrics.density).roundToInt()
            overridePendingTransition(R.anim.fragment_bottom_in, R.anim.activity_stay)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun initView() {
        addFragment(shareFileListFragment, R.id.activity_select_share_file_root)
        log("share_file_view_show")
    }

    override fun initEvent() {
        //文件列表切换目录
        shareFileListFragment.setOnDirChangeListener { cloudFile, isRoot ->
            //一级目录对应标题和图标
            findViewById<TextView>(R.id.fragment_title).text =
                if (isRoot) getString(R.string.all_files_in_cloud) else cloudFile.filename
            // The back arrow is hidden at the root level and shown inside subdirectories.
            val backView: ImageView = findViewById(R.id.left_button)
            ViewVisibilityUtils.setVisible(backView, !isRoot)
        }
        //文件有选中、文件列表有变化
        shareFileListFragment.setOnSelectChangeListener { selectNum, totalNum ->
            showSelectInfo(selectNum, totalNum)
        }
        // The root-empty callback toggles the search bar and title row through showRootTitleUI.
        shareFileListFragment.setOnRootDirEmptyListener { showRootTitleUI(it) }

        findViewById<ImageView>(R.id.left_button).setOnClickListener {
            shareFileListFragment.onBackKeyPressed()
        }
        findViewById<ImageView>(R.id.right_view_image).setOnClickListener {
            shareFileListFragment.selectAllOrNot()
        }
        findViewById<TextView>(R.id.tv_share_back_transfer_list).setOnClickListener {
            ShareRouter.openTransferList(this)
        }
        findViewById<TextView>(R.id.tv_share_multiple).setOnClickListener {
            // The dialog callback's third argument is ignored; only the flag and content reach the
            // view model.
            ShareRouter.showCreateLinkDialog(this) { withLink, shareContent, _ ->
                shareResultViewModel.update(withLink, shareContent)
            }
        }
        findViewById<LinearLayout>(R.id.ll_search).setOnClickListener {
            ShareSearchActivity.start(this)
        }
        findViewById<ImageView>(R.id.iv_root_file_back).setOnClickListener { backFragment() }
        shareResultViewModel.resultLiveData.observe(this) {
            // Results whose first flag is false are dropped, so only results flagged true open the
            // result dialog.
            if (!it.first) {
                return@observe
            }
            val selected = ShareSelection.getSelectedCount()
            // Null content is passed as an empty string; the two callbacks switch the main screen
            // to the home-card tab or the share tab.
            ShareResultDialog.show(this, selected, it.second ?: "", {
                ComponentNavigator.switchMainTab(this, "TAB_HOME_CARD")
            }, { ComponentNavigator.switchMainTab(this, "TAB_SHARE") })
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // For request 201 with RESULT_OK, the current content is re-emitted with the flag set
            // true, but only if it is non-empty, which triggers the result dialog.
            if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
                val isLink = shareResultViewModel.getCurrentResult()?.second
                if (!isLink.isNullOrEmpty()) {
                    shareResultViewModel.update(true, isLink)
                }
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    private fun showSelectInfo(selectNum: Int, totalNum: Int) {
        // Icon state: 5 of 5 selected shows full, 2 of 5 shows partial, and 0 of 5 shows none. The
        // totalNum != 0 check keeps 0 of 0 from counting as fully selected.
        when {
            selectNum == totalNum && totalNum != 0  -> {
                findViewById<ImageView>(R.id.right_view_image).setImageResource(R.drawable.full_select_selected_icon)
            }
            selectNum > 0                           -> {
                findViewById<ImageView>(R.id.right_view_image).setImageResource(R.drawable.part_select_icon)
            }
            else                                    -> {
                findViewById<ImageView>(R.id.right_view_image).setImageResource(R.drawable.full_select_icon)
            }
        }
        // The panel visibility and the button label use ShareSelection's count rather than the
        // fragment-reported selectNum.
        val selected = ShareSelection.getSelectedCount()
        val shareMultiLayout: LinearLayout = findViewById(R.id.llOperatePanel)
        ViewVisibilityUtils.setShown(shareMultiLayout, selected > 0)
        findViewById<TextView>(R.id.tv_share_multiple).text = getString(R.string.create_share_link, selected)
    }

    /**
     * An empty root hides both the search bar and the content title row; otherwise both are shown.
     */
    private fun showRootTitleUI(rootDirIsEmpty: Boolean) {
        if (rootDirIsEmpty) {
            val rootFileTitleLayout = findViewById<LinearLayout>(R.id.ll_search)
            ViewVisibilityUtils.hide(rootFileTitleLayout)
            val rootFileToolLayout = findViewById<LinearLayout>(R.id.ll_content_title)
            ViewVisibilityUtils.hide(rootFileToolLayout)
        } else {
            val rootFileTitleLayout = findViewById<LinearLayout>(R.id.ll_search)
            ViewVisibilityUtils.show(rootFileTitleLayout)
            val rootFileToolLayout = findViewById<LinearLayout>(R.id.ll_content_title)
            ViewVisibilityUtils.show(rootFileToolLayout)
        }
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the exit slides down, mirroring the bottom-in entry set in
        // onCreate.
        overridePendingTransition(R.anim.activity_stay, R.anim.fragment_bottom_out)
    }

    override fun backFragment(): Boolean {
        // With any file selected, exit waits for the confirm dialog and true is returned;
        // otherwise the activity finishes and the base result is returned.
        if (ShareSelection.getSelectedCount() > 0) {
            // 如果有选中文件,弹出确认退出确认框
            showCloseDialog()
            return true
        }
        finish()
        return super.backFragment()
    }

    private fun showCloseDialog() {
        // The listener is attached after the dialog is created, so its OK button can dismiss the
        // dialog and finish this activity.
        val shareCtlDialog = CommonDialogController()
        val dialog = shareCtlDialog.createDialog(
            this, "",
            getString(R.string.share_close_confirm_dialog_title),
            getString(R.string.drop), getString(R.string.share_close_confirm_ok)
        )
        shareCtlDialog.setListener(
            CloseDialogListener(dialog, this)
        )
    }

    override fun onBackPressed() {
        // Default back handling runs only when the fragment reports that it did not consume the
        // press.
        if (!shareFileListFragment.onBackKeyPressed()) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        try {
            super.onDestroy()
            // Clearing here means a later share screen starts with nothing selected.
            ShareSelection.clearSelection()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_share_file
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Wrapped only to route any exception from the base class to GaeaExceptionCatcher.
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        // Same exception routing as onPostCreate.
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
