/*
 * Runs the screen shown when the drive app is opened to pick files, and returns what was picked to
 * the calling app. It checks the login session first. It then shows one tab per file category
 * through a ViewPager2 and TabLayoutMediator. The PickViewModel is scoped to this activity, and
 * the category fragments use the same instance to toggle files and start the download. Two
 * observers close the loop: busy shows or dismisses a loading dialog, and a non-empty result sets
 * RESULT_OK with the first file's Uri, then finishes.
 */
package com.cyviren.compass.files.ui.pick

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ClipData
import android.content.ClipDescription
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.toRFile
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.EventTracker
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.files.ui.localfile.upload.getTypeName
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.viewmodel.AppViewModelFactory

import java.io.File
import java.util.ArrayList

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * 拉起网盘进行 PICK FILES 操作时的 ACTIVITY
 */
class PickFileActivity : BaseActivity() {

    /**
     * Mirrors the last busy value from the view model; the back arrow is ignored while it is true.
     */
    private var isInLoading = false

    /**
     * Kept so the dialog shown when busy turns true can be dismissed when it turns false.
     */
    private var loadingDialog: Dialog? = null

    /**
     * Scoped to this activity, so fragments that ask their host activity's ViewModelProvider get
     * the same instance and share its selection and result. Fails fast if the application is not a
     * BaseApplication, because the factory is built from it.
     */
    private val pickViewModel: PickViewModel by lazy {
        val app: Application? = application
        if (app !is BaseApplication) {
            throw IllegalStateException("curApplication(${app}) is not BaseApplication")
        }
        ViewModelProvider(this, AppViewModelFactory.getInstance(app))
            .get(PickViewModel::class.java)
    }

    /**
     * With no valid session, it opens the app's navigation, reports RESULT_CANCELED to the caller
     * and finishes.
     */
    private fun checkLoginState() {
        if (!Account.hasValidSession()) {
            DriveContext.openNavigate(this)
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Builds one ClipData item per path, using the return intent's type as the single MIME type.
     * The first item goes into the constructor and the counter skips it in the loop. With three
     * paths, item 0 is passed in and items 1 and 2 are added.
     */
    private fun getClipData(filePaths: ArrayList<String>, returnIntent: Intent) :ClipData {
        var i = 0
        val andThen = filePaths.map {
            val uri = getUri(it)
            ClipData.Item(uri)
        }.toMutableList()
        val returnedClipData = ClipData(
            ClipDescription(null, arrayOf(returnIntent.type)),
            andThen[0]
        ).apply {
            andThen.forEach {
                if (i++ > 0) {
                    this.addItem(it)
                }
            }
        }
        return returnedClipData
    }

    private fun getUri(filePath: String): Uri {
        val localPath = filePath.toRFile().path()
        if (localPath == null) {
            val rFile = filePath.toRFile()
            return rFile.toUri()
        } else {
            return Uri.fromFile(File(localPath))
        }
    }

    private fun initViewModel() {
        pickViewModel.result.observe(lifecycleOwner, {
            // The observer can fire with an empty list; only a non-empty result ends the pick.
            if (it.isEmpty()) return@observe
            val returnIntent = Intent()
            // Only the first path is returned, as the intent data.
            val filePath = it[0]
            val uri = getUri(filePath)
            returnIntent.data = uri
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        })

        pickViewModel.busy.observe(lifecycleOwner, {
            isInLoading = it
            if (it) {
                loadingDialog = LoadingDialog.show(this)
            } else {
                loadingDialog?.dismiss()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pick_files
    }

    /**
     * Observers are registered before the pager and confirm button are set up, so a result or busy
     * change raised from a fragment is always received.
     */
    override fun initView() {
        StatisticsReporter.reportEvent("launch_from_pick_file")
        EventTracker.trackEvent("launch_from_pick_file")
        checkLoginState()
        initViewModel()
        // The pager's pages are built by PickPagerAdapter, with true passed as its second
        // argument.
        findViewById<ViewPager2>(R.id.viewPager2).adapter = PickPagerAdapter(this, true)
        // Colours the custom tab text: selected or reselected tabs use one colour, unselected tabs
        // another.
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.setTextColor(resources.getColor(R.color.color_06a6e5))
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.setTextColor(resources.getColor(R.color.color_06a6e5))
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.setTextColor(
                    resources.getColor(
                        R.color.color_495366
                    )
                )
            }

        })
        // Gives each tab a custom view, inflated from the tab item layout, with its title from
        // getTypeName for that page position.
        TabLayoutMediator(
            findViewById(R.id.tabLayout), findViewById(R.id.viewPager2)
        ) { tab, position ->
            val view = LayoutInflater.from(this).inflate(R.layout.upload_file_tab_item, null)
            view.findViewById<TextView>(R.id.tabText).text = getTypeName(position, this)
            tab.customView = view
        }.attach()

        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            // Leaving is blocked while a download is running, so the result can still be
            // delivered.
            if (!isInLoading) {
                finish()
            }
        }

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // Downloads the currently toggled files; completion arrives through the result
            // observer above.
            pickViewModel.startDownload()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Exceptions thrown by the framework here are reported instead of crashing the app
        try {
            super.onPostCreate(savedInstanceState)
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    override fun onPostResume() {
        // Exceptions thrown by the framework here are reported instead of crashing the app
        try {
            super.onPostResume()
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }
}
