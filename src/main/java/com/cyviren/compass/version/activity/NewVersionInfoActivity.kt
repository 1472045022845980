/*
 * A screen that shows the app's version text, the release notes and image banner of a newer
 * version, and an update button whose label and progress bar follow a download. The view model is
 * the source of state: initView attaches observers to its versionInfo, showDialog and updateState
 * LiveData, then asks it to load version info and check for an update. versionInfo picks between
 * the new-version and no-new-version layouts, showDialog switches the update controls on or off,
 * and updateState rewrites the button and progress bar. Several lifecycle callbacks pass any
 * Throwable to GaeaExceptionCatcher.handler instead of letting it propagate.
 */
package com.cyviren.compass.version.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.HorizontalScrollPage
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.version.VersionHelper
import com.cyviren.compass.base.imageloader.ImageViewLoader
import com.cyviren.compass.base.utils.SizeUtils
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.versionupdate.VersionUpdateHelper
import com.cyviren.compass.update.NewVersionInfo
import com.cyviren.compass.version.viewmodel.NewVersionInfoViewModel
import com.cyviren.compass.versionupdate.UpdateState
import com.cyviren.compass.versionupdate.UpgradeStateHolder
import com.cyviren.compass.viewmodel.AppViewModelFactory

@Tag("NewVersionInfoActivity")
class NewVersionInfoActivity : BaseActivity() {

    companion object {
        /**
         * Starts this screen with an explicit intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, NewVersionInfoActivity::class.java))
        }
    }

    /**
     * Built on first access, which is in initView through initViewModelEvent; it throws
     * IllegalStateException if the application is not a BaseApplication, because
     * AppViewModelFactory.getInstance takes that type.
     */
    private val viewModel by lazy {
        val curApp = application
        if (curApp !is BaseApplication) {
            throw IllegalStateException("curApplication($curApp) is not BaseApplication")
        }
        ViewModelProvider(
            this@NewVersionInfoActivity,
            AppViewModelFactory.getInstance(curApp)
        )[NewVersionInfoViewModel::class.java]
    }

    override fun getLayoutId(): Int = R.layout.activity_new_version_info

    /**
     * Observers are attached before loadVersionInfo and checkUpdate are called, so the results of
     * those calls are shown through the observers.
     */
    override fun initView() {
        initViewModelEvent()
        viewModel.loadVersionInfo()
        //检测是否有新版本
        viewModel.checkUpdate()
        //重置升级提示状态
        UpgradeStateHolder.upgradeAvailable.setEnabled(false)
        // Both the enabled flag and the available flag are cleared, not just one of them.
        UpgradeStateHolder.upgradeAvailable.setUpgradeAvailable(false)
        StatisticsReporter.reportShowEvent(
            "app_version_info_view_show"
        )
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Any Throwable from the superclass is handed to the handler and swallowed, so the
        // activity continues.
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            // The view model gets the raw request and result codes before the superclass runs; the
            // data intent is not passed to it.
            viewModel.updateProgress(requestCode, resultCode)
            super.onActivityResult(requestCode, resultCode, data)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    private fun closeBannerView() {
        // Hides both the pager and its dot indicator, so no empty indicator row is left behind.
        findViewById<HorizontalScrollPage>(R.id.viewPager).gone()
        findViewById<LinearLayout>(R.id.banner_indicator).gone()
    }

    private fun initViewModelEvent() {
        // A null value means there is no newer version; a non-null value fills in the notes and
        // banner.
        viewModel.versionInfo.observe(this@NewVersionInfoActivity, Observer {
            if (it == null) {
                showNoNewVersionInfo()
            } else {
                showNewVersionInfo(it)
            }
        })

        // getShowDialog may return null, in which case the update controls are never toggled by
        // this observer.
        viewModel.getShowDialog()?.observe(this, Observer { show ->
            if (show == true) {
                findViewById<TextView>(R.id.tv_version_new).show()
                findViewById<TextView>(R.id.tv_not_new_version).gone()
                findViewById<ProgressBar>(R.id.progress_bar).show()
                // The bar starts full at 100; later Progress states from updateState overwrite it.
                findViewById<ProgressBar>(R.id.progress_bar).progress = 100
                findViewById<TextView>(R.id.tv_download).show()
                // The listener is set again on each true emission and replaces the previous one.
                findViewById<TextView>(R.id.tv_download).setOnClickListener {
                    // When the view model reports no update, the dialog is dismissed and the
                    // button is disabled; the click is reported in every case.
                    if (!viewModel.hasUpdate()) {
                        viewModel.dismiss()
                        it.isEnabled = false
                    }
                    StatisticsReporter.reportClickEvent("app_version_info_view_update_button_click")
                }
            } else {
                findViewById<TextView>(R.id.tv_version_new).gone()
                findViewById<TextView>(R.id.tv_not_new_version).show()
                findViewById<ProgressBar>(R.id.progress_bar).gone()
                findViewById<TextView>(R.id.tv_download).gone()
            }
        })

        viewModel.getUpdateState()?.observe(this, Observer { state ->
            state ?: return@Observer

            when (state) {
                is UpdateState.DownloadState.Progress -> {
                    // The same value drives the bar and the label, e.g. 42 gives progress 42 and
                    // text "42%".
                    findViewById<ProgressBar>(R.id.progress_bar).progress = state.value
                    findViewById<TextView>(R.id.tv_download).text = "${state.value}%"
                }

                is UpdateState.DownloadState.Success -> {
                    findViewById<TextView>(R.id.tv_download).text =
                        getString(R.string.version_immediately_update)
                    findViewById<ProgressBar>(R.id.progress_bar).progress = 100
                    findViewById<TextView>(R.id.tv_download).isEnabled = true
                }

                is UpdateState.DownloadState.Failed -> {
                    // On failure the label changes and the button is enabled again, but the bar
                    // keeps its last progress.
                    findViewById<TextView>(R.id.tv_download).text =
                        getString(R.string.version_download_failed)
                    findViewById<TextView>(R.id.tv_download).isEnabled = true
                }

                else -> {
                    // Any other state resets the label to update now and enables the button.
                    findViewById<TextView>(R.id.tv_download).text =
                        getString(R.string.version_upgrade_update_now)
                    findViewById<TextView>(R.id.tv_download).isEnabled = true
                }
            }
        })
    }


    private fun showBannerView(imageUrls: List<String>) {
        // One page per URL, all using the same item layout.
        val layouts = IntArray(imageUrls.size) { R.layout.item_new_version_banner }
        val viewPager = findViewById<HorizontalScrollPage>(R.id.viewPager)
        viewPager.registerLifecycleObserver(this@NewVersionInfoActivity)
        viewPager.viewPager.pageMargin = SizeUtils.dp2px(2f)
        // Receives half the URL count by integer division, e.g. 5 URLs give 2 and 1 URL gives 0.
        viewPager.offsetLeftAndRight(imageUrls.size / 2)
        viewPager.setViewResource(layouts) { itemView, position ->
            val imgVersion = itemView.findViewById<ImageView>(R.id.img_version_banner)
            ImageViewLoader.loadImage(
                imgVersion,
                imageUrls.getOrNull(position) ?: "", R.color.color_EDEDED
            )
        }

        viewPager.mItemSelectedListener =
            object : HorizontalScrollPage.OnItemSelectedListener {
                override fun onItemSelected(position: Int, itemView: View?, relPos: Int) {
                    if (findViewById<LinearLayout>(R.id.banner_indicator) != null) {
                        val childCount = findViewById<LinearLayout>(R.id.banner_indicator).childCount
                        // The range includes childCount itself; getChildAt returns null for that
                        // index and the safe call skips it, so only the dot at the selected
                        // position ends up selected.
                        for (i in 0..childCount) {
                            val child = findViewById<LinearLayout>(R.id.banner_indicator).getChildAt(i)
                            child?.isSelected = i == position
                        }
                    }
                }
            }

        findViewById<LinearLayout>(R.id.banner_indicator)?.apply {
            // Dots are inflated only into an empty indicator, so a repeated call does not add a
            // second set; a single image gets no dots.
            if (childCount == 0 && imageUrls.size > 1) {
                imageUrls.forEach { _ ->
                    LayoutInflater.from(this@NewVersionInfoActivity.context)
                        .inflate(
                            R.layout.home_card_banner_indicator,
                            this@NewVersionInfoActivity.findViewById<LinearLayout>(R.id.banner_indicator),
                            true
                        )
                }
            }
        }

        // Marks the first dot as selected at the start; with no dots, getChildAt(0) is null and
        // nothing happens.
        findViewById<LinearLayout>(R.id.banner_indicator).getChildAt(0)?.isSelected = true
        viewPager.show()
        findViewById<LinearLayout>(R.id.banner_indicator).show()
    }


    private fun showNewVersionInfo(newVersionInfo: NewVersionInfo) {
        findViewById<TextView>(R.id.tv_version).text =
            VersionHelper.buildVersionText(this@NewVersionInfoActivity)
        // Notes are joined one per line, e.g. ["Fix A", "Fix B"] becomes "Fix A\nFix B"; a null
        // list leaves the text null.
        val releaseNotes = VersionUpdateHelper.getReleaseNotes(newVersionInfo)?.joinToString("\n")
        findViewById<TextView>(R.id.tv_content).text = releaseNotes
        // Lets long notes scroll inside the TextView itself.
        findViewById<TextView>(R.id.tv_content).movementMethod = ScrollingMovementMethod.getInstance();

        // Title and body are hidden together when the notes are null or empty.
        if (releaseNotes != null && releaseNotes.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_content_title).show()
            findViewById<TextView>(R.id.tv_content).show()
        } else {
            findViewById<TextView>(R.id.tv_content_title).gone()
            findViewById<TextView>(R.id.tv_content).gone()
        }

        // Empty URL strings are dropped; if imageUrls is null or nothing is left, the elvis branch
        // closes the banner and shows the divider line in its place.
        newVersionInfo.imageUrls?.filterTo(ArrayList()) {
            it.isNotEmpty()
        }?.takeIf { it.isNotEmpty() }?.apply {
            showBannerView(this)
            findViewById<View>(R.id.view_line).gone()
        } ?: apply {
            closeBannerView()
            findViewById<View>(R.id.view_line).show()
        }
    }

    private fun showNoNewVersionInfo() {
        // The current version text is still shown; every new-version element, including the
        // download controls, is hidden.
        findViewById<TextView>(R.id.tv_version).text =
            VersionHelper.buildVersionText(this@NewVersionInfoActivity)
        findViewById<TextView>(R.id.tv_not_new_version).show()
        findViewById<TextView>(R.id.tv_version_new).gone()
        closeBannerView()
        findViewById<TextView>(R.id.tv_content_title).gone()
        findViewById<TextView>(R.id.tv_content).gone()
        findViewById<TextView>(R.id.tv_download).gone()
        findViewById<ProgressBar>(R.id.progress_bar).gone()
    }
}
