/*
 * Presents a bottom-anchored picker where local files are listed across ViewPager2 tabs, one
 * UploadFileListFragment per page, and the selection is uploaded to a chosen cloud folder.
 * UploadFileViewModel supplies the file cursor, which is pushed into the page adapter, and it
 * holds the target folder, which is shown as a path label and can be replaced through
 * SelectFolderActivity. Each fragment reports selection changes to onSelectChanged, which
 * refreshes the Add and select-all labels. Add reads the current page's selection and may first
 * show a VIP guide dialog. It then hands the URIs to CloudFileViewModel and closes the screen.
 */
package com.jaldevel.drive.files.ui.localfile.upload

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
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.jaldevel.drive.files.ui.localfile.selectpath.SelectFolderActivity
import com.jaldevel.drive.vip.scene.dialog.QuickUploadVipGuideDialog
import com.jaldevel.drive.vip.ui.VipWebActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.config.FirebaseConfigHolder
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.statistics.StatisticsLogger
import com.torsavio.united.core.os.livedata.LiveDataUtils
import com.torsavio.united.widget.ViewVisibilityUtils
import kotlin.math.roundToInt

class UploadFileSelectActivity : BaseActivity() {
    /**
     * Built lazily on first use. It throws IllegalStateException if the application is not a
     * BaseApplication, because the factory comes from that application.
     */
    private val viewModel: UploadFileViewModel by lazy {
        with(this@UploadFileSelectActivity) {
            val curApplication = application
            (curApplication as? BaseApplication)?.run {
                ViewModelProvider(
                    this@UploadFileSelectActivity,
                    ViewModelFactories.getFactory(this)
                ).get(UploadFileViewModel::class.java)
            } ?: throw IllegalStateException(
                "curApplication($curApplication) is not BaseApplication"
            )
        }
    }

    /**
     * The adapter gets onSelectChanged as a callback. Each fragment also gets its own listener in
     * initView.
     */
    private var fragmentPageAdapter =
        UploadFragmentPageAdapter(this, ::onSelectChanged)

    override fun getLayoutId(): Int {
        return R.layout.activity_select_upload_file
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setGravity(Gravity.BOTTOM)
        window.attributes.width = DeviceInfoUtils.getScreenWidth()
        // Leaves a 48dp gap at the top. For example, with density 2.75 and a screen height of
        // 2400px, the window is 2400 - 132 = 2268px tall.
        window.attributes.height = DeviceInfoUtils.getScreenHeight() - (resources.displayMetrics.density * 48f).roundToInt()
        // Slides in from the bottom. finish() pairs this with a slide-down exit.
        overridePendingTransition(R.anim.activity_anim_silent, R.anim.activity_anim_slide_up)
    }

    override fun initView() {
        // Observers are registered before the fragments and the adapter exist. Cursor updates go
        // through the adapter.
        initData()
        checkShowVipFloat()
        // One fragment is added per adapter item before the adapter is attached to the ViewPager2
        // below.
        repeat(fragmentPageAdapter.itemCount) {
            fragmentPageAdapter.fragments.add(UploadFileListFragment().apply {
                setOnSelectedChanged { onSelectChanged() }
            })
        }
        findViewById<ViewPager2>(R.id.viewPager).adapter = fragmentPageAdapter
        findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // When a swipe starts settling, the selection in the fragment found by
                // currentFragment() at that moment is cleared. The labels are refreshed so they
                // don't show a stale count.
                if (state == ViewPager2.SCROLL_STATE_SETTLING) {
                    currentFragment()?.deselectAll()
                    onSelectChanged()
                }
            }
        })
        findViewById<TabLayout>(R.id.tl).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Selected and reselected tabs use the primary color. Unselected tabs use text_l1_6.
            // This only takes effect when the tab's custom view is itself a TextView.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.setTextColor(resources.getColor(R.color.main_primary))
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.setTextColor(resources.getColor(R.color.text_l1_6))
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.setTextColor(resources.getColor(R.color.main_primary))
            }
        })
        TabLayoutMediator(
            findViewById(R.id.tl),
            findViewById(R.id.viewPager)
        ) { tab, position ->
            tab.customView = LayoutInflater.from(this).inflate(R.layout.item_select_upload_file_tap, null).apply {
                // Titles come from TabTitleProvider by page position.
                findViewById<TextView>(R.id.tvTabTitle).text = TabTitleProvider.getTabTitle(position, this@UploadFileSelectActivity)
            }
        }.attach()
        findViewById<TextView>(R.id.tvSelectAll).setOnClickListener {
            currentFragment()?.onSelectAllClick()
        }
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            finish()
        }
        // Mirrors the checkbox into the view model's checked LiveData.
        findViewById<CheckBox>(R.id.cbSaveHistory).setOnCheckedChangeListener { _, isChecked ->
            LiveDataUtils.set(viewModel.checkedLiveData(), isChecked)
        }
        findViewById<ConstraintLayout>(R.id.cl).setOnClickListener {
            SelectFolderActivity.startActivityForResult(
                this,
                viewModel.targetFileLiveData().value ?: CloudFile(),
                101,
                1000,
                ""
            )
        }
        findViewById<TextView>(R.id.tvAdd).setOnClickListener {
            // getSelectedItems yields URIs, total size and count. With no current fragment, the
            // size and count fall back to 0 and the click does nothing.
            val data = (currentFragment()?.getSelectedItems())
            val uris = data?.first
            val totalSize = data?.second ?: 0L
            val totalCount = data?.third ?: 0L
            if (uris.isNullOrEmpty()) return@setOnClickListener
            if (viewModel.shouldShowVipGuide(totalSize, totalCount)) {
                // In the guide branch, upload and finish run only through the dialog's callback.
                // The guide is marked as shown right away, whatever the user picks.
                showVipGuideDialog { upload(uris); finish() }
                viewModel.markVipGuideShown()
            } else {
                upload(uris)
                finish()
            }
            // Logged in both branches, including after finish() has been called.
            StatisticsLogger.logEvent("click_add_upload_task_pv")
        }
    }

    private fun upload(uris: List<Uri>) {
        with(this@UploadFileSelectActivity) {
            val curApplication = application
            (curApplication as? BaseApplication)?.run {
                // Uses the same application factory as viewModel but resolves a different view
                // model class.
                ViewModelProvider(
                    this@UploadFileSelectActivity,
                    ViewModelFactories.getFactory(this)
                ).get(CloudFileViewModel::class.java)
            } ?: throw IllegalStateException(
                "curApplication($curApplication) is not BaseApplication"
            )
        }.uploadFiles(this, uris, viewModel.targetFileLiveData().value?.path ?: "")
    }

    private fun showVipGuideDialog(toUpload: () -> Unit) {
        val dialog = QuickUploadVipGuideDialog.newInstance(
            "quick_upload_doc_upload_guide_pay",
            "quick_upload_doc_upload_guide_show",
            "quick_upload_doc_upload_guide_close",
            23,
            getString(R.string.fast_upload_title),
            getString(R.string.normal_upload_title),
            getString(2132281799),
            { toUpload() }
        )
        // The callback given to the dialog simply forwards to toUpload.
        dialog.show(supportFragmentManager, "QuickUploadVipGuideDialog")
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    override fun onPostResume() {
        super.onPostResume()
    }

    private fun initData() {
        viewModel.cursorLiveData().observe(lifecycleOwner) { cursor ->
            DebugLog.d(TAG, "cursor isEmpty=${cursor == null || cursor.count == 0}")
            // Every cursor emission, including null or empty, is forwarded to the adapter.
            fragmentPageAdapter.updateCursor(cursor)
        }
        // The progress bar stays visible until the target folder LiveData first emits.
        ViewVisibilityUtils.show(findViewById<ProgressBar>(R.id.upload_progress))
        // The intent extra can be absent, in which case null is passed to setTargetFile.
        viewModel.setTargetFile(intent.getParcelableExtra(PARAM_TARGET_PATH_FILE))
        viewModel.targetFileLiveData().observe(lifecycleOwner) {
            ViewVisibilityUtils.hide(findViewById<ProgressBar>(R.id.upload_progress))
            // A null file, a blank path or "/" is shown as the root_path string. "/_pcs_.safebox"
            // is shown as safebox_name. Any other path is shown as it is.
            if (it?.path.isNullOrBlank() || it?.path == "/") {
                findViewById<TextView>(R.id.tvTargetPath).text = getString(R.string.root_path)
            } else if (it?.path == "/_pcs_.safebox") {
                findViewById<TextView>(R.id.tvTargetPath).text = getString(R.string.safebox_name)
            } else {
                findViewById<TextView>(R.id.tvTargetPath).text = it?.path
            }
        }
    }

    private fun currentFragment(): UploadFileListFragment? {
        // ViewPager2 的 FragmentStateAdapter 以 "f" + 位置作为 Fragment 的 tag
        return supportFragmentManager.findFragmentByTag(
            "f" + findViewById<ViewPager2>(R.id.viewPager).currentItem
        ) as? UploadFileListFragment
    }

    internal fun onSelectChanged() {
        // Counts 0 when no fragment is found for the current page, which shows the disabled style.
        val count = currentFragment()?.selectedItemCount() ?: 0
        if (count <= 0) {
            findViewById<TextView>(R.id.tvAdd).text = getString(R.string.add)
            findViewById<TextView>(R.id.tvAdd).setBackgroundResource(R.drawable.bt_bg_upload_disable)
        } else {
            // For example, three selected items show the add string followed by "(3)" on the
            // enabled background.
            findViewById<TextView>(R.id.tvAdd).text = getString(R.string.add) + "($count)"
            findViewById<TextView>(R.id.tvAdd).setBackgroundResource(R.drawable.bt_bg_upload_enable)
        }
        // The button toggles between reset and select-all text depending on the fragment's state.
        if (currentFragment()?.isSelectAll() == true) {
            findViewById<TextView>(R.id.tvSelectAll).text = getString(R.string.common_select_reset)
        } else {
            findViewById<TextView>(R.id.tvSelectAll).text = getString(R.string.common_select_all)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled. A result without a SELECT_PATH extra is ignored.
        if (resultCode != RESULT_OK) return
        if (requestCode == 1000) {
            val parcelableExtra: CloudFile = data?.getParcelableExtra("SELECT_PATH") ?: return
            viewModel.setTargetFile(parcelableExtra)
        }
    }

    override fun finish() {
        // Every finish path, including cancel and after upload, plays the slide-down exit
        // animation.
        super.finish()
        overridePendingTransition(R.anim.activity_anim_slide_up, R.anim.activity_anim_slide_down)
    }

    /**
     * 按展示频控与大小阈值决定是否显示会员浮层，并绑定浮层的关闭与购买点击。
     */
    private fun checkShowVipFloat() {
        val countKey = "key_quick_doc_float_count"
        val timeKey = "key_quick_doc_float_time"
        val refreshKey = "key_quick_doc_refresh_time"
        // The remote threshold is multiplied by 1024 and the count is 0. For example, a config
        // value of 500 checks 512000.
        val shouldShowVipGuide = viewModel.shouldShowVipGuide(
            FirebaseConfigHolder.RemoteConfigHolder.getLong("speed_upload_guide_file_size_threshold") * 1024L,
            0L
        )
        val predicate = QuickUploadVipGuideDialog.shouldShowGuide(countKey, timeKey, refreshKey)
        // The float appears only when the frequency check passes and the size check says no guide
        // is needed, so the float and the guide condition for this threshold never both hold.
        ViewVisibilityUtils.setVisible(findViewById<View>(R.id.premium_tips), predicate && !shouldShowVipGuide)
        if (predicate && !shouldShowVipGuide) {
            StatisticsLogger.logShowEvent("quick_upload_doc_float_show")
        }
        findViewById<View>(R.id.premium_tips).findViewById<View>(R.id.ivClose)?.setOnClickListener {
            ViewVisibilityUtils.hide(findViewById<View>(R.id.premium_tips))
            // Closing records a show time under timeKey, which is one of the keys passed to
            // shouldShowGuide above.
            QuickUploadVipGuideDialog.recordShowTime(timeKey)
            StatisticsLogger.logEvent("quick_upload_doc_float_close")
        }
        findViewById<View>(R.id.premium_tips).findViewById<View>(R.id.btnBuy)?.setOnClickListener {
            // Opens VipWebActivity with 23, the same value given to the guide dialog.
            startActivity(VipWebActivity.createIntent(this, 23))
            StatisticsLogger.logEvent("quick_upload_doc_float_buy")
        }
    }

    companion object {
        private const val TAG = "UploadFileSelectActivity"
        /**
         * Intent extra key for the initial target CloudFile.
         */
        private const val PARAM_TARGET_PATH_FILE = "param_target_path_file"
    }

}
