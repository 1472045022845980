/*
 * Shows the files held in ShareSelection as a list in a bottom panel and lets the user share them
 * as a link. initView fills ShareFileAdapter2 from ShareSelection and puts the count on the button
 * label. initEvent keeps that label in step with the adapter's item count and closes the panel
 * when the count reaches zero. Share outcomes go through ShareResultViewModel: both the share
 * dialog callback and an OK return for request 201 push a result into it, and its observer opens
 * ShareResultDialog for successful ones.
 */
package com.jaldevel.drive.share.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.component.ComponentNavigator
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.extension.getViewModel
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.share.ShareResultDialog
import com.jaldevel.drive.share.ShareSelection
import com.jaldevel.drive.share.adapter.ShareFileAdapter2
import com.jaldevel.drive.share.viewmodel.ShareResultViewModel
import kotlin.math.roundToInt

class SelectShareFileDetailActivity : BaseActivity() {

    /**
     * Created lazily on first use. The share dialog callback, onActivityResult and the result
     * observer all use this one instance, so a result pushed from either source reaches the same
     * observer.
     */
    private val shareResultViewModel: ShareResultViewModel by lazy { getViewModel(ShareResultViewModel::class.java) }

    private val adapter: ShareFileAdapter2 by lazy { ShareFileAdapter2() }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Any throwable from window setup or the transition is passed to
        // GaeaExceptionCatcher.handler and not rethrown, so onCreate returns normally.
        try {
            super.onCreate(savedInstanceState)
        val densityDpi = resources.displayMetrics.density
        // Shown as a bottom panel that leaves 48dp free at the top of the screen
        window.setGravity(Gravity.BOTTOM)
        window.attributes.width = DeviceInfoUtils.getScreenWidth()
        // Height is the screen height minus 48dp in pixels. At density 2.0 on a 2000px screen that
        // is 2000 - 96 = 1904px.
        window.attributes.height = DeviceInfoUtils.getScreenHeight() - (48F * densityDpi).roundToInt()
        // The panel opens with the pop enter animation, and finish() applies the matching exit.
        overridePendingTransition(
            com.jaldevel.drive.resource.R.anim.anim_pop_enter_animation,
            com.jaldevel.drive.resource.R.anim.anim_pop_exit_animation
        )
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_share_select_detail

    override fun initView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        // The list and the count label start from the same snapshot of ShareSelection, so they
        // agree when the panel opens.
        val selected = ShareSelection.getSelectedFiles()
        findViewById<TextView>(R.id.tv_share_btn_txt).text = getString(R.string.support_share_files, selected.size)
        adapter.setData(selected)
    }

    override fun initEvent() {
        // Called when the adapter's item count changes. The label follows the count, and the panel
        // closes once the last file is gone; for example, removing 1 of 1 items gives count 0 and
        // then finish().
        adapter.setOnItemCountChanged { count ->
            findViewById<TextView>(R.id.tv_share_btn_txt).text = getString(R.string.support_share_files, count)
            if (count == 0) {
                finish()
            }
        }
        findViewById<ImageView>(R.id.btn_close).setOnClickListener { finish() }
        findViewById<TextView>(R.id.delete_select_share_btn).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn_share_link).setOnClickListener {
            // The third callback argument is ignored, so only the success flag and the URL reach
            // the view model.
            ShareActivityHelper.showShareDialog(this) { success, shareUrl, _ ->
                shareResultViewModel.onShareResult(success, shareUrl)
            }
        }

        shareResultViewModel.result.observe(this) {
            // Failed results stop here, so only successful shares open the result dialog.
            if (!it.first) {
                return@observe
            }
            // The count shown comes from ShareSelection, not from the adapter. A null URL becomes
            // an empty string.
            ShareResultDialog.show(this, selectedCount = ShareSelection.getSelectedCount(), shareUrl = it.second ?: "", onShareMore = {
                ComponentNavigator.switchMainTab(this@SelectShareFileDetailActivity, "TAB_HOME_CARD")
            }, onManageShare = {
                ComponentNavigator.switchMainTab(this@SelectShareFileDetailActivity, "TAB_SHARE")
            })
        }
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish() so this exit transition replaces the default one.
        overridePendingTransition(
            com.jaldevel.drive.resource.R.anim.anim_pop_exit_animation,
            com.jaldevel.drive.resource.R.anim.anim_toast_out
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
        // On an OK return for request 201, the URL already held in lastResult is pushed again as a
        // success, and the observer above turns it into the result dialog. A missing or empty URL
        // leaves the state unchanged.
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
     * Wrapped like onCreate, so a throwable from the base class goes to GaeaExceptionCatcher
     * instead of propagating.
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
