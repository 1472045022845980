/*
 * Hosts the safe box file list. start builds the intent, and initView sets up the title bar and
 * then adds a MySafeBoxFragment under the tag SafeBoxFragmentTag. Back key presses and activity
 * results are passed to that fragment, which is looked up again by the same tag. The tag string
 * must therefore match in initFragment, onKeyDown and onActivityResult.
 */
package com.jaldevel.drive.safebox.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.Window
import androidx.biometric.R
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.base.utils.PerformanceTracker
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.titlebar.TitleBar2
import com.torsavio.united.widget.ViewVisibilityUtils

class MySafeBoxActivity : BaseActivity() {

    companion object {
        fun start(activity: Context, file: CloudFile? = null) {
            val intent = Intent(activity, MySafeBoxActivity::class.java)
            // The file may be null. initFragment reads it back under the same cloud_file key and
            // hands it to the fragment.
            intent.putExtra("cloud_file", file)
            // NEW_TASK lets a Context that is not an Activity, such as the application context,
            // start this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is called before super.onCreate because a window feature must be requested before
        // any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        StatisticsLogger.logEvent("safe_box_file_list_page_show")
        PerformanceTracker.markPoint(5018)
    }

    override fun initView() {
        mTitleBar = TitleBar2(this)
        mTitleBar.setBackVisible(false)
        mTitleBar.setTitleRes(2131560404)
        mTitleBar.setDividerVisible(true)
        mTitleBar.setRightIcon(2132282001)
        mTitleBar.rightView?.let { ViewVisibilityUtils.hide(it) }
        // The right-hand text follows the stored layout choice and treats an unset preference as
        // grid.
        if (AppConfig.preferences().getBoolean("is_grid_layout_manager_type", true)) {
            mTitleBar.setRightText(2131560402)
        } else {
            mTitleBar.setRightText(2131560406)
        }
        initFragment()
    }

    private fun initFragment() {
        val bundle = Bundle()
        // start never puts a token extra, so a token is present only if some other caller adds
        // one. A missing token is passed on as an empty string.
        val tokenkey = intent.getStringExtra("token")
        bundle.putString("token", tokenkey ?: "")
        val cloudFile = intent.getParcelableExtra<Parcelable>("cloud_file")
        bundle.putParcelable("cloud_file", cloudFile)
        // commitAllowingStateLoss lets the add go through even after state has been saved, but the
        // transaction can then be lost on restore.
        supportFragmentManager.beginTransaction().add(R.id.content, MySafeBoxFragment.newInstance(bundle), "SafeBoxFragmentTag").commitAllowingStateLoss()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed only when the tagged fragment exists. In that case the fragment's
        // onBackButtonClicked decides what happens and the activity does not finish. Otherwise the
        // default handling runs.
        if (KeyEvent.KEYCODE_BACK == event.keyCode && event.action == KeyEvent.ACTION_DOWN) {
            val fragment = supportFragmentManager.findFragmentByTag("SafeBoxFragmentTag")
            if (fragment is MySafeBoxFragment) {
                fragment.onBackButtonClicked()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is passed on by hand. The lookup can return null if the fragment was never
        // added, and the safe call then skips it.
        val fragment = supportFragmentManager.findFragmentByTag("SafeBoxFragmentTag")
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun getLayoutId() = 2131951659
}
