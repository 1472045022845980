/*
 * Hosts a tabbed pager of file lists and returns one chosen file to the caller as the result
 * Intent's data Uri. initView checks the login, subscribes to PickViewModel, then builds the pager
 * and tabs. PickFileFragment resolves the same view model because it keys ViewModelProvider on its
 * activity, so its confirmSelection calls and this screen's OK button both end in the
 * selectedPaths observer. That observer turns the first path into a Uri, sets RESULT_OK and
 * finishes. isLoading drives a loading dialog and blocks the back button while true.
 */
package com.jaldevel.drive.files.ui.pick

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
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.account.AccountSession
import com.jaldevel.drive.base.BaseTracker
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.files.ui.localfile.upload.TabTitleProvider
import com.jaldevel.drive.kernel.util.FileHashUtils
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.LoadingDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.io.File
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * 选择文件
 */
class PickFileActivity : BaseActivity() {

    /**
     * Built on first access, which is initViewModel during initView, and scoped to this activity
     * so hosted fragments share it; throws if the application is not a BaseApplication because the
     * factory is created from it.
     */
    private val pickViewModel: PickViewModel by lazy {
        val curApplication = application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(
            this,
            ViewModelFactories.createFactory(curApplication)
        )[PickViewModel::class.java]
    }

    private var loadingDialog: Dialog? = null
    /**
     * Holds the last value emitted by isLoading; the back button reads it.
     */
    private var isInLoading: Boolean = false

    override fun initView() {
        StatisticsLogger.logEvent("launch_from_pick_file")
        BaseTracker.track("launch_from_pick_file")
        // finish() does not return from initView, so when the user is logged out the rest of the
        // setup still runs before the activity closes.
        checkLoginState()
        initViewModel()
        val fileViewPager = findViewById<ViewPager2>(R.id.file_pager)
        fileViewPager.adapter = PickFilePagerAdapter(this, true)

        // Selected and reselected tabs get the regular_text colour and unselected tabs get the
        // description colour.
        findViewById<TabLayout>(R.id.file_tab).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.setTextColor(
                    resources.getColor(R.color.regular_text)
                )
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.setTextColor(
                    resources.getColor(R.color.description)
                )
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.setTextColor(
                    resources.getColor(R.color.regular_text)
                )
            }
        })

        // Each tab gets an inflated item_tab_view whose tv_files text comes from TabTitleProvider
        // for that page position.
        TabLayoutMediator(findViewById(R.id.file_tab), fileViewPager) { tab, position ->
            val view = LayoutInflater.from(this).inflate(R.layout.item_tab_view, null)
            view.findViewById<TextView>(R.id.tv_files).text =
                TabTitleProvider.titleFor(position, this)
            tab.customView = view
        }.attach()

        // Back is ignored while a load is in progress, so this button only closes the screen when
        // isLoading last reported false.
        findViewById<ImageView>(R.id.back).setOnClickListener {
            if (!isInLoading) {
                finish()
            }
        }
        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            // The outcome arrives through the selectedPaths observer, not as a return value.
            pickViewModel.confirmSelection()
        }

    }

    private fun initViewModel() {
        pickViewModel.selectedPaths().observe(lifecycleOwner) {
            // An empty list neither sets a result nor closes; otherwise only the first path is
            // used, so ["/a.txt", "/b.txt"] returns the Uri of /a.txt.
            if (it.isEmpty()) return@observe
            val intent = Intent()
            intent.data = getUri(it[0])
            setResult(RESULT_OK, intent)
            finish()
        }
        pickViewModel.isLoading().observe(lifecycleOwner) {
            isInLoading = it
            // A true value shows a new dialog and keeps it in loadingDialog; false dismisses
            // whichever dialog was stored last.
            if (it) {
                loadingDialog = LoadingDialog.show(this)
            } else {
                loadingDialog?.dismiss()
            }
        }
    }

    /**
     * Packs every path into one ClipData whose first item is the primary clip and the rest are
     * appended in order, with the MIME type taken from intent.type; filePaths must not be empty
     * because uris[0] is read directly.
     */
    private fun getClipData(filePaths: ArrayList<String>, intent: Intent): ClipData {
        val uris = filePaths.mapTo(ArrayList(filePaths.size)) { ClipData.Item(getUri(it)) }
        val description = ClipDescription(null, arrayOf(intent.type))
        val clipData = ClipData(description, uris[0])
        uris.forEachIndexed { index, item ->
            if (index > 0) {
                clipData.addItem(item)
            }
        }
        return clipData
    }

    /**
     * Prefers the local file from FileHashUtils.path() as a file Uri; when that is null it uses
     * fallbackUri() for the same path.
     */
    private fun getUri(filePath: String): Uri {
        val uri = FileHashUtils.forPath(filePath).path()
        return if (uri == null) {
            FileHashUtils.forPath(filePath).fallbackUri()
        } else {
            Uri.fromFile(File(uri))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pick_files
    }

    /**
     * A logged-out user is sent to DriveContext.openNavigate and the caller receives
     * RESULT_CANCELED.
     */
    private fun checkLoginState() {
        if (!AccountSession.isLoggedIn()) {
            DriveContext.openNavigate(this)
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Any throwable from the super call goes to GaeaExceptionCatcher.handler instead of
     * propagating.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (th: Throwable) {
            GaeaExceptionCatcher.handler(th)
        }
    }

    /**
     * Same handling as onPostCreate for the post-resume callback.
     */
    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (th: Throwable) {
            GaeaExceptionCatcher.handler(th)
        }
    }
}
