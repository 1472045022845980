/*
 * Shows a bottom-anchored picker where the user selects local files across tabbed lists and
 * uploads them to a chosen cloud folder. The view model's cursor is passed to the pager adapter,
 * and the adapter's pages are UploadFileListFragment instances whose selection changes call back
 * into onSelectChanged to relabel the upload and select-all buttons. The upload click reads the
 * current page's selection, may first show a VIP guide dialog, then hands the URIs and target path
 * to CloudFileViewModel and finishes. The target folder comes from the launching intent and is
 * replaced by the result of SelectFolderActivity under request code 1000.
 */
package com.cyviren.compass.files.ui.localfile.upload

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torsavio.united.core.os.livedata.updateValue
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity
import com.cyviren.compass.remoteconfig.RemoteConfigHolder
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.vip.scene.dialog.QuickUploadVipGuideDialog
import com.cyviren.compass.vip.ui.VipWebActivity
import kotlin.math.roundToInt

internal class UploadFileSelectActivity : BaseActivity() {

    /**
     * Built on first access, so it needs a fully attached Activity; it throws
     * IllegalStateException when the application is not a BaseApplication, because only that type
     * can feed AppViewModelFactory.
     */
    private val viewModel: UploadFileSelectViewModel by lazy {
        val application = application
        if (application is BaseApplication) {
            val factory = AppViewModelFactory.getInstance(application)
            ViewModelProvider(this, factory).get(UploadFileSelectViewModel::class.java)
        } else {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
    }

    /**
     * Created with the Activity, but its fragments list stays empty until initView fills it, so it
     * must not be attached to the pager before then.
     */
    private val fragmentPageAdapter = UploadFilePagerAdapter(this, ::onSelectChanged)

    /**
     * The float is visible only when QuickUploadVipGuideDialog's stored counters allow it and the
     * view model check returns false; the remote threshold is multiplied by 1024, so a config
     * value of 500 becomes 512000.
     */
    private fun checkShowVipFloat() {
        val skipUpdate = viewModel.shouldShowQuickUploadGuide(
            RemoteConfigHolder.getLong("speed_upload_guide_file_size_threshold") * 1024L,
            0L
        )
        // Kept in a val because the close listener saves under the same key that shouldShow reads,
        // so a dismissal affects later shouldShow calls.
        val timeKey = "key_quick_doc_float_time"
        val isFloatShow = QuickUploadVipGuideDialog.shouldShow(
            "key_quick_doc_float_count",
            timeKey,
            "key_quick_doc_refresh_time"
        )
        findViewById<View>(R.id.premium_tips).setVisible(isFloatShow && !skipUpdate)
        if (isFloatShow && !skipUpdate) {
            // The show event is reported only when the float is actually made visible.
            StatisticsReporter.reportEvent("quick_upload_doc_float_show")
        }
        (findViewById<View>(R.id.premium_tips).findViewById<View>(R.id.closeBtn))?.setOnClickListener {
            findViewById<View>(R.id.premium_tips).hide()
            QuickUploadVipGuideDialog.saveTime(timeKey)
            StatisticsReporter.reportClick("quick_upload_doc_float_close")
        }
        (findViewById<View>(R.id.premium_tips).findViewById<View>(R.id.buyButton))?.setOnClickListener {
            // The same 23 is also passed to the guide dialog in showVipGuideDialog.
            startActivity(
                VipWebActivity.createIntent(
                    this@UploadFileSelectActivity,
                    23
                )
            )
            StatisticsReporter.reportClick("quick_upload_doc_float_buy")
        }
    }

    private fun currentFragment(): UploadFileListFragment? {
        // Finds the page only if the adapter tagged it "f" plus the current item number, e.g. page
        // 1 is "f1"; otherwise returns null, which callers treat as nothing selected.
        return supportFragmentManager.findFragmentByTag("f${findViewById<ViewPager2>(R.id.viewPager2).currentItem}") as? UploadFileListFragment
    }

    private fun initData() {
        // 监听cursor变化
        viewModel.cursorLiveData.observe(lifecycleOwner) { cursor ->
            "cursor isEmpty=${cursor == null || cursor.count == 0}"
            // Every new cursor, including null or empty, is passed to the adapter, which decides
            // how each page uses it.
            fragmentPageAdapter.dispatchCursor(cursor)
        }
        // The spinner stays up until uploadDirLiveData first emits, which hides it.
        findViewById<ProgressBar>(R.id.upload_progress).show()
        // The extra may be absent, in which case null is passed and the label falls back to the
        // root text.
        viewModel.updateUploadDir(intent.getParcelableExtra(PARAM_TARGET_PATH_FILE))
        viewModel.uploadDirLiveData.observe(lifecycleOwner) { file ->
            findViewById<ProgressBar>(R.id.upload_progress).hide()
            val filename = file?.path
            // Null, blank or "/" shows the root label, the safebox path shows its own label, and
            // any other path such as "/docs/a" is shown unchanged.
            if (filename.isNullOrBlank() || filename == "/") {
                findViewById<TextView>(R.id.tv_upload_to_dir).text =
                    getString(R.string.upload_path_root)
            } else if (filename == "/_pcs_.safebox") {
                //当目标位置为 保险箱目录时
                findViewById<TextView>(R.id.tv_upload_to_dir).text =
                    getString(R.string.upload_path_safebox)
            } else {
                findViewById<TextView>(R.id.tv_upload_to_dir).text = filename
            }
        }
    }

    /**
     * 选中状态改变
     * 1. 重置 全选按钮的状态
     * 2. 重置 上传按钮的状态
     */
    private fun onSelectChanged() {
        // Zero when no page is resolved, so the button shows its plain label and dimmed
        // background.
        val size = currentFragment()?.selectedItemCount() ?: 0
        if (size <= 0) {
            findViewById<TextView>(R.id.tv_upload).text = getString(R.string.cloud_upload_txt)
            findViewById<TextView>(R.id.tv_upload)
                .setBackgroundResource(R.drawable.cloud_image_shape_rect_66006bf8_20)
        } else {
            // With 3 items selected the label reads the upload text followed by "(3)" and switches
            // to the solid background.
            findViewById<TextView>(R.id.tv_upload).text =
                getString(R.string.cloud_upload_txt) + "($size)"
            findViewById<TextView>(R.id.tv_upload)
                .setBackgroundResource(R.drawable.cloud_image_shape_rect_006bf8_20)
        }

        // Reads the current page again, so the select-all label always mirrors the page whose
        // count was just shown.
        if (currentFragment()?.isSelectAll() == true) {
            findViewById<TextView>(R.id.tv_select_all).text = getString(R.string.cancel_select_all)
        } else {
            findViewById<TextView>(R.id.tv_select_all).text = getString(R.string.select_all)
        }
    }

    override fun finish() {
        // The exit transition is set after super.finish so the window slides out through the
        // bottom; the matching enter transition is set in onCreate.
        super.finish()
        // 退出时从底部滑出
        overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_bottom_exit_anim)
    }

    override fun initView() {
        // Observers are registered before pages exist; the adapter receives the cursor through
        // dispatchCursor regardless of when fragments are added.
        initData()

        checkShowVipFloat()

        //初始化默认的 fragment
        for (i in 0 until fragmentPageAdapter.itemCount) {
            val fragment = UploadFileListFragment()
            fragment.onSelectedChanged = {
                onSelectChanged()
            }
            fragmentPageAdapter.fragments.add(fragment)
        }

        findViewById<ViewPager2>(R.id.viewPager2).adapter = fragmentPageAdapter

        findViewById<ViewPager2>(R.id.viewPager2).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // When a page change starts settling, the selection in whichever page
                // currentFragment resolves to is cleared and the labels are refreshed, so counts
                // do not carry over between tabs.
                if (state == ViewPager2.SCROLL_STATE_SETTLING) {
                    currentFragment()?.deselectAll()
                    onSelectChanged()
                }
            }
        })
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            // The safe cast leaves the colour unchanged when a tab's custom view is not a
            // TextView.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.setTextColor(
                    this@UploadFileSelectActivity.resources.getColor(
                        R.color.color_06a6e5
                    )
                )
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.setTextColor(
                    this@UploadFileSelectActivity.resources.getColor(
                        R.color.color_06a6e5
                    )
                )
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.setTextColor(
                    this@UploadFileSelectActivity.resources.getColor(
                        R.color.color_495366
                    )
                )
            }
        })

        // Each tab gets an inflated custom view whose text comes from getTypeExtension for its
        // position; attach keeps tab count and pager pages in step.
        TabLayoutMediator(
            findViewById<TabLayout>(R.id.tabLayout), findViewById<ViewPager2>(
                R.id.viewPager2
            )
        ) { tab, position ->
            tab.customView =
                LayoutInflater.from(this).inflate(R.layout.upload_file_tab_item, null).apply {
                    this.findViewById<TextView>(R.id.tabText)
                        .setText(getTypeExtension(position, this@UploadFileSelectActivity))
                }
        }.attach()


        //处理全选
        findViewById<TextView>(R.id.tv_select_all).setOnClickListener {
            currentFragment()?.onSelectAllClick()
        }

        findViewById<ImageView>(R.id.img_close).setOnClickListener {
            finish()
        }

        // The checkbox state is written straight into modeLiveData; the view model decides how it
        // changes the listing.
        findViewById<CheckBox>(R.id.cb_filter_local).setOnCheckedChangeListener { _, isChecked ->
            viewModel.modeLiveData.updateValue(isChecked)
        }

        // 选择 上传的目标文件夹
        findViewById<ConstraintLayout>(R.id.cs_upload_to).setOnClickListener {
            // Falls back to an empty CloudFile when no folder is known yet; the 1000 request code
            // is the one onActivityResult handles.
            val uploadDir: CloudFile? = viewModel.uploadDirLiveData.value
            SelectFolderActivity.startActivityForResult(
                this,
                uploadDir ?: CloudFile(),
                101,
                1000,
                ""
            )
        }

        //处理上传的点击逻辑
        findViewById<TextView>(R.id.tv_upload).setOnClickListener {
            // The page returns the selected URIs, their total size and a VIP speed limit size; a
            // missing page yields null list and zero sizes.
            val result = currentFragment()?.getSelectedItems()
            val result1 = result?.first
            val totalSize = result?.second ?: 0L
            val vipSpeedLimitSize = result?.third ?: 0L
            // With nothing selected the click does nothing and reports no event.
            if (result1.isNullOrEmpty()) {
                return@setOnClickListener
            }

            // When the guide applies, the upload and finish wait for the dialog's callback, and
            // the guide is recorded as shown right after it opens; otherwise upload and finish
            // happen at once.
            if (viewModel.shouldShowQuickUploadGuide(totalSize, vipSpeedLimitSize)) {
                showVipGuideDialog {
                    upload(result1)
                    finish()
                }
                viewModel.recordQuickUploadShown()
            } else {
                upload(result1)
                finish()
            }
            // Reported in both branches, but only for a non-empty selection.
            StatisticsReporter.reportClick("click_add_upload_task_pv")
        }
    }

    /**
     * The three strings are event names passed to the dialog; toUpload runs only when the dialog
     * invokes its callback.
     */
    private fun showVipGuideDialog(toUpload: () -> Unit) {
        val titleText = getString(R.string.fast_upload_title)
        val normalTitle = getString(R.string.normal_upload_title)
        val description = getString(R.string.quick_upload_image_back_content)
        QuickUploadVipGuideDialog.createInstance(
            "quick_upload_doc_upload_guide_pay",
            "quick_upload_doc_upload_guide_show",
            "quick_upload_doc_upload_guide_close",
            23,
            titleText,
            normalTitle,
            description
        ) {
            toUpload()
        }.show(supportFragmentManager, "QuickUploadVipGuideDialog")
    }

    /**
     * Fetches CloudFileViewModel through the same factory, scoped to this Activity, and uploads to
     * an empty path when no folder has been chosen; the same BaseApplication requirement as
     * viewModel applies.
     */
    private fun upload(items: List<Uri>) {
        val application = application
        if (application is BaseApplication) {
            val factory = AppViewModelFactory.getInstance(application)
            val cloudFileViewModel = ViewModelProvider(this, factory).get(
                CloudFileViewModel::class.java
            )
            cloudFileViewModel.upload(
                this, items, viewModel.uploadDirLiveData.value?.path ?: ""
            )
        } else {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any exception from handling the result is passed to GaeaExceptionCatcher instead of
        // propagating.
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (resultCode != RESULT_OK) {
                return
            }
            // Only request 1000 is handled; a missing intent or SELECT_PATH extra leaves the
            // current folder unchanged.
            when (requestCode) {
                1000 -> {
                    if (data == null) {
                        return
                    }
                    val file: CloudFile? = data.getParcelableExtra("SELECT_PATH")
                    if (file == null) {
                        return
                    }
                    viewModel.updateUploadDir(file)
                }
            }
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // The window is anchored to the bottom, full screen width, and 48dp shorter than the
            // screen: at density 3.0 that is 144 px, so a 2400 px screen gives 2256 px.
            window.setGravity(Gravity.BOTTOM)
            window.attributes.width = DeviceInfoUtils.getScreenWidth()
            window.attributes.height =
                DeviceInfoUtils.getScreenHeight() - (48 * resources.displayMetrics.density).roundToInt()

            // 进入时 从底部进入
            // 退出动画在 finish 的时候处理
            overridePendingTransition(R.anim.activity_bottom_enter_anim, R.anim.activity_no_anim)
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    /**
     * Lifecycle exceptions here go to GaeaExceptionCatcher rather than crashing the Activity.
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
    override fun getLayoutId(): Int {
        return R.layout.activity_upload_file_select
    }


    companion object {
        /**
         * Intent key for the initial target folder, read in initData.
         */
        private const val PARAM_TARGET_PATH_FILE = "param_target_path_file"
        private const val TAG = "UploadFileSelectActivity"
    }
}
