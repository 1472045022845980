/*
 * Shows the files chosen for sharing in a bottom sheet that covers nearly the full screen, with a
 * list the user can trim and buttons to close or share. initView fills the adapter from
 * ShareCloudFileCache, and initEvent wires up the count callback, the close buttons and the share
 * button. A share result is posted into ResultViewModel, and the resultLiveData observer shows the
 * home share-result dialog only for successful results.
 */
package com.cyviren.compass.share.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.component.switchMainTab
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.extension.activityViewModel
import com.cyviren.compass.share.ShareCloudFileCache
import com.cyviren.compass.share.adapter.ShareDetailAdapter
import com.cyviren.compass.share.showHomeShareResultDialog
import com.cyviren.compass.share.viewmodel.ResultViewModel
import kotlin.math.roundToInt

/**
 * 已选择的文件列表弹窗
 */
class SelectShareFileDetailActivity : BaseActivity() {
    private val shareResultViewModel by lazy {
        activityViewModel(ResultViewModel::class.java)
    }
    private val adapter by lazy {
        ShareDetailAdapter()
    }

    override fun getLayoutId(): Int = R.layout.activity_select_share_file_detail

    @SuppressLint("SetTextI18n")
    override fun initEvent() {
        // Fires whenever the adapter's count changes. The title follows the live count, and
        // reaching zero closes the sheet because nothing is left to share.
        adapter.setOnCountChangedListener { count ->
            findViewById<TextView>(R.id.tvSelectedTitle).text = getString(R.string.share_selected_count, count)
            if (count == 0) {
                finish()
            }
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            finish()
        }
        // 继续添加：直接关闭弹窗
        findViewById<TextView>(R.id.tvAdd).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvShare).setOnClickListener {
            // The callback does not act on the flag or the link itself. It posts them to the view
            // model, so the observer below handles both this path and the repost from
            // onActivityResult.
            ShareFileHelper.shareFile(this) { success, shareUrl, _ ->
                shareResultViewModel.postResult(success, shareUrl)
            }
        }
        shareResultViewModel.resultLiveData.observe(this) { (success, shareUrl) ->
            if (!success) {
                return@observe
            }
            // The dialog count is read from the shared cache when the dialog is shown, not from
            // the adapter.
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
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 返回成功且已有分享链接时，重新发送分享结果
        if (requestCode == 201) {
            if (resultCode == Activity.RESULT_OK) {
                // The stored result is a pair whose second element is the link. Posting it again
                // with true makes the observer run and show its dialog once more.
                val shareLink = shareResultViewModel.getCurrentResult()?.second
                if (!shareLink.isNullOrEmpty()) {
                    shareResultViewModel.postResult(true, shareLink)
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@SelectShareFileDetailActivity.context)
            adapter = this@SelectShareFileDetailActivity.adapter
        }
        // The title is set from the initial list size here. Later changes arrive through the count
        // listener in initEvent.
        val list = ShareCloudFileCache.getAllFiles()
        findViewById<TextView>(R.id.tvSelectedTitle).text = getString(R.string.share_selected_count, list.size)
        adapter.setFiles(list)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setGravity(Gravity.BOTTOM)
        window.attributes.width = DeviceInfoUtils.getScreenWidth()
        // This converts 48dp to pixels: with density 3.0 it gives 144, so a 2400px screen yields a
        // sheet 2256px tall, anchored to the bottom.
        val marginTop = (48 * resources.displayMetrics.density).roundToInt()
        window.attributes.height = DeviceInfoUtils.getScreenHeight() - marginTop
        overridePendingTransition(R.anim.activity_bottom_enter_anim, R.anim.activity_no_anim)
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so this exit animation replaces the default one and the sheet
        // slides down.
        overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_bottom_exit_anim)
    }
}
