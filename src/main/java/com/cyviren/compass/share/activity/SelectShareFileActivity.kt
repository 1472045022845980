/*
 * Hosts the share-file picker as a bottom sheet shorter than the screen. ShareFileListFragment
 * does the browsing and selecting, and reports directory changes, selection counts and an empty
 * root through callbacks that update the title bar, select-all icon and share panel. The number of
 * chosen files is read from ShareCloudFileCache rather than from the fragment, and the cache is
 * emptied when the activity is destroyed. Sharing posts its outcome to ResultViewModel, whose
 * observer opens the share result dialog on success.
 */
package com.cyviren.compass.share.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valnetec.drive.R
import com.jaldevel.drive.component.switchMainTab
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.replaceFragment
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.hideIf
import com.torsavio.united.widget.show
import com.torsavio.united.widget.showIf
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.extension.activityViewModel
import com.cyviren.compass.share.ShareCloudFileCache
import com.cyviren.compass.share.fragment.ShareFileListFragment
import com.cyviren.compass.share.showHomeShareResultDialog
import com.cyviren.compass.share.viewmodel.ResultViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.manager.CommonDialogManager
import kotlin.math.roundToInt

@Tag("SelectShareFileActivity")
class SelectShareFileActivity : BaseActivity() {

    /**
     * Carries the latest share outcome as a success flag and link pair; the share button and
     * onActivityResult both post into it, and its observer shows the dialog.
     */
    private val shareResultViewModel: ResultViewModel by lazy {
        activityViewModel(ResultViewModel::class.java)
    }

    private val shareFileListFragment: ShareFileListFragment by lazy {
        ShareFileListFragment()
    }

    override fun getLayoutId() = R.layout.activity_select_share_file

    override fun initView() {
        replaceFragment(shareFileListFragment, R.id.flContainer)
        StatisticsReporter.reportShow("share_file_view_show")
    }

    /**
     * With any file in the cache, asks for confirmation and returns true; with none, finishes
     * right away and still returns the base class result.
     */
    override fun backFragment(): Boolean {
        if (ShareCloudFileCache.countAll() > 0) {
            showCloseDialog()
            return true
        } else {
            finish()
        }
        return super.backFragment()
    }

    private fun showCloseDialog() {
        val dialogManager = CommonDialogManager()
        val dialog = dialogManager.showDialog(
            this,
            "",
            getString(R.string.share_close_content),
            getString(com.torsavio.united.widget.R.string.input_dialog_okbtn),
            getString(com.torsavio.united.widget.R.string.input_dialog_cancelbtn)
        )
        dialogManager.setDialogCtrListener(
            CloseDialogListener(dialog, this@SelectShareFileActivity)
        )
    }

    /**
     * At the root the title shows the cloud-file label and the back arrow is hidden; in any other
     * directory the title shows that directory's name.
     */
    override fun initEvent() {
        shareFileListFragment.onDirChangeListener = { dir, isRootPath ->
            findViewById<TextView>(R.id.tvFileName).text =
                if (isRootPath) getString(R.string.cloud_file_label) else dir.filename
            findViewById<ImageView>(R.id.left_button).hideIf(isRootPath)
        }
        shareFileListFragment.onSelectChangeListener = { selectCount, itemCount ->
            showSelectInfo(selectCount, itemCount)
        }
        shareFileListFragment.onRootDirEmptyListener = {
            showRootTitleUI(it)
        }
        findViewById<ImageView>(R.id.left_button).setOnClickListener {
            shareFileListFragment.onBackKeyPressed()
        }
        findViewById<ImageView>(R.id.ivSelect).setOnClickListener {
            shareFileListFragment.selectAllOrNot()
        }
        findViewById<TextView>(R.id.tvSelected).setOnClickListener {
            ShareFileHelper.openShareSearchIfSelected(this)
        }
        findViewById<TextView>(R.id.tvShare).setOnClickListener {
            ShareFileHelper.shareFile(this) { success, link, _ ->
                shareResultViewModel.postResult(success, link)
            }
        }
        findViewById<LinearLayout>(R.id.ll_search).apply {
            setOnClickListener {
                ShareSearchActivity.start(this@SelectShareFileActivity)
            }
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            backFragment()
        }
        // Failures are ignored; a success with a null link still opens the dialog, showing an
        // empty link.
        shareResultViewModel.resultLiveData.observe(this) {
            if (!it.first) return@observe
            // Counts every cached file across all directories at the moment the result arrives.
            val shareCount: Int = ShareCloudFileCache.countAll()
            val link = it.second ?: ""
            showHomeShareResultDialog(
                activity = this,
                shareCount = shareCount,
                link = link,
                gonHomeCallBack = {
                    switchMainTab(this, "TAB_HOME_CARD")
                },
                goOnShareCallback = { switchMainTab(this, "TAB_SHARE") }
            )
        }
    }

    private fun showRootTitleUI(rootDirIsEmpty: Boolean) {
        if (rootDirIsEmpty) {
            findViewById<LinearLayout>(R.id.ll_search).hide()
            findViewById<LinearLayout>(R.id.ll_content_title).hide()
        } else {
            findViewById<LinearLayout>(R.id.ll_search).show()
            findViewById<LinearLayout>(R.id.ll_content_title).show()
        }
    }

    /**
     * Icon choice: 5 of 5 selected gives the full tick, 2 of 5 the partial one, and 0 of 0 or 0 of
     * 5 the empty one; the zero check keeps an empty directory from showing as all selected.
     */
    private fun showSelectInfo(selectCount: Int, itemCount: Int) {
        if (selectCount == itemCount && selectCount != 0) {
            findViewById<ImageView>(R.id.ivSelect).setImageResource(R.drawable.ic_image_selected)
        } else {
            if (selectCount > 0) {
                findViewById<ImageView>(R.id.ivSelect)
                    .setImageResource(R.drawable.cloud_image_ic_section_selected_not_all)
            } else {
                findViewById<ImageView>(R.id.ivSelect).setImageResource(R.drawable.ic_image_unselected)
            }
        }
        // The panel and button count use the cache total over all visited directories, so they can
        // exceed selectCount for the current directory.
        val shareCount: Int = ShareCloudFileCache.countAll()
        findViewById<LinearLayout>(R.id.llOperatePanel).showIf(shareCount > 0)
        findViewById<TextView>(R.id.tvShare).text = getString(R.string.share_button_share, shareCount)
    }

    /**
     * The fragment first gets to go up a directory; only when it reports nothing handled does the
     * activity close.
     */
    override fun onBackPressed() {
        val hasBack = shareFileListFragment.onBackKeyPressed()
        if (!hasBack) {
            super.onBackPressed()
        }
    }

    /**
     * Paired with the enter animation set in onCreate, so the window slides out toward the bottom.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(com.valnetec.drive.R.anim.activity_no_anim, com.valnetec.drive.R.anim.activity_bottom_exit_anim)
    }

    /**
     * Clearing here means the next picker starts with no selection carried over in the singleton
     * cache.
     */
    override fun onDestroy() {
        super.onDestroy()
        ShareCloudFileCache.clearAll()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setGravity(Gravity.BOTTOM)
        with(window.attributes) {
            width = DeviceInfoUtils.getScreenWidth()
            // Leaves a 48dp gap at the top; at density 3.0 a 2400px screen gives a window 2256px
            // tall.
            height = DeviceInfoUtils.getScreenHeight() - (resources.displayMetrics.density * 48f).roundToInt()
        }
        overridePendingTransition(com.valnetec.drive.R.anim.activity_bottom_enter_anim, com.valnetec.drive.R.anim.activity_no_anim)
    }


    /**
     * For request 201 returning OK, the current result's link is posted again if it is non-empty,
     * which fires the observer and reopens the result dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            shareResultViewModel.getCurrentResult()?.second?.let {
                if (it.isNotEmpty()) {
                    shareResultViewModel.postResult(true, it)
                }
            }
        }
    }
}
