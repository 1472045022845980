/*
 * Hosts the safe box file list. The companion launch builds an intent that may carry a CloudFile,
 * and initView sets up the title bar and then adds MySafeBoxFragment with the intent's "token" and
 * "cloud_file" extras. The fragment tag "SafeBoxFragmentTag" is the only link back to the
 * fragment: onKeyDown uses it to route back presses and onActivityResult uses it to forward
 * results. The lifecycle overrides pass any Throwable to GaeaExceptionCatcher instead of letting
 * it propagate.
 */
package com.cyviren.compass.safebox.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar

class MySafeBoxActivity : BaseActivity() {

    private fun initFragment() {
        val bundle = Bundle()
        // launch never sets "token", so the fallback usually applies and the fragment receives an
        // empty string, not null.
        bundle.putString("token", intent.getStringExtra("token") ?: "")
        bundle.putParcelable("cloud_file", intent.getParcelableExtra("cloud_file"))
        // The tag given here must match the lookups in onKeyDown and onActivityResult.
        // commitAllowingStateLoss lets the add go ahead even after state has been saved.
        supportFragmentManager.beginTransaction()
            .add(R.id.content, MySafeBoxFragment.newInstance(bundle), "SafeBoxFragmentTag")
            .commitAllowingStateLoss()
    }

    override fun getLayoutId(): Int = R.layout.activity_cloudfile_jaldevel

    override fun initView() {
        mTitleBar = GeneralTitleBar(this)
        mTitleBar.setRightLayoutVisible(false)
        mTitleBar.setMiddleIcon(R.drawable.safe_box_linear)
        mTitleBar.setMiddleIconVisible(true)
        mTitleBar.setCenterLabel(R.string.backup_back)
        val backRl = mTitleBar.getMiddleIconView()
        backRl?.let { ViewUtils.show(it) }
        // The stored layout preference counts as grid when it was never written. Grid mode shows
        // the grid icon; any other mode shows the settings icon.
        if (ConfigManager3.getInstance().getBoolean("is_grid_layout_manager_type", true)) {
            mTitleBar.setRightIcon(R.drawable.safe_box_grid)
        } else {
            mTitleBar.setRightIcon(R.drawable.safe_box_setting)
        }
        // The fragment is added last, once the title bar is fully set up.
        initFragment()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the down event of the back key is intercepted. When the safe call yields null, for
        // example because no MySafeBoxFragment is under the tag, the elvis returns the default
        // handling. Otherwise the key counts as consumed.
        if (KeyEvent.KEYCODE_BACK == event.keyCode && event.action == KeyEvent.ACTION_DOWN) {
            (supportFragmentManager.findFragmentByTag("SafeBoxFragmentTag") as? MySafeBoxFragment)?.onBackButtonClicked()
                ?: return super.onKeyDown(keyCode, event)
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // Window features must be requested before content is set, so this call stays ahead of
            // super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            super.onCreate(savedInstanceState)

            StatisticsReporter.reportShow("safe_box_file_list_page_show")
            MessageDispatcher.ActionTracker.dispatch(5018)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // After the base handling, every result goes to the tagged fragment if one exists. If
            // none exists, the result is silently dropped.
            supportFragmentManager.findFragmentByTag("SafeBoxFragmentTag")?.onActivityResult(
                requestCode, resultCode, data
            )
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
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

    companion object {
        fun launch(activity: Context, cloudFile: CloudFile? = null) {
            val intent = Intent(activity, MySafeBoxActivity::class.java)
            intent.putExtra("cloud_file", cloudFile)
            // NEW_TASK lets launch start the activity from a non-Activity Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }
}
