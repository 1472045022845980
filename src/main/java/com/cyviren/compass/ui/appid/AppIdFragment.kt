/*
 * Loads a reporting web page and removes it again, skipping the work on a day already recorded.
 * onViewCreated compares today's formatted date with the stored "is_appid_report" value and
 * removes this fragment when they match. Otherwise, after 10 seconds, isStartAppIdTask checks the
 * remote switch, and startAppIdTask adds a web fragment into R.id.fragment_appid and schedules
 * teardown after the configured number of seconds. Teardown removes the web fragment and then this
 * fragment from MainActivity, and onDestroy runs it early if it is still pending.
 */
package com.cyviren.compass.ui.appid

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.util.TimeUtil
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.business.widget.webview.BaseWebViewFragment
import com.cyviren.compass.ui.MainActivity
import com.cyviren.compass.ui.widget.BaseFragment

/**
 * AppId 数据上报 Fragment
 *
 * 当天已上报过则不再触发，保证每天最多触发一次
 *
 */
class AppIdFragment : BaseFragment() {

    /**
     * Non-null only between adding the web fragment and its teardown; onDestroy uses it to tell
     * whether teardown is still pending.
     */
    private var webAppIdFragment: BaseWebViewFragment? = null

    /**
     * Uses the main looper so the delayed teardown runs on the UI thread, where fragment
     * transactions are committed.
     */
    private val teardownHandler = Handler(Looper.getMainLooper())

    private val webTeardown = Runnable { destroyWebAppIdFragment() }

    /**
     * 销毁AppId 数据上报Fragment
     */
    private fun destroyAppIdFragment() {
        // Both removal methods act only when the host is MainActivity; in any other context they
        // do nothing.
        val mainActivity = context as? MainActivity ?: return
        val fs = mainActivity.supportFragmentManager
        val appFragment: Fragment? = fs.findFragmentByTag("AppIdFragment")
        val transaction: FragmentTransaction = fs.beginTransaction()
        if (appFragment != null) {
            transaction.remove(appFragment)
        }
        // commitAllowingStateLoss lets the removal run from delayed callbacks even after the
        // activity has saved its state.
        transaction.commitAllowingStateLoss()
    }

    /**
     * 销毁Web AppId 数据上报Fragment
     */
    private fun destroyWebAppIdFragment() {
        // Cancelling first means a call from onDestroy leaves no timer to fire later, and clearing
        // the field marks teardown as done.
        teardownHandler.removeCallbacks(webTeardown)
        webAppIdFragment = null
        val mainActivity = context as? MainActivity ?: return
        val fs: FragmentManager = mainActivity.supportFragmentManager
        val transaction = fs.beginTransaction()
        // Removes every fragment tagged "WebAppIdFragment", so any duplicates are removed as well.
        fs.fragments.filter { it.tag == "WebAppIdFragment" }.forEach { transaction.remove(it) }
        transaction.commitAllowingStateLoss()
        destroyAppIdFragment()
    }

    /**
     * 获取Web AppId 数据上报Fragment
     *
     * @return 返回Web AppId 数据上报Fragment
     */
    private fun getAppIdFragment(): BaseWebViewFragment? {
        val activity = context as? MainActivity ?: return null
        // The lambda passed as the IBaseView returns this MainActivity.
        return AppIdWebFactory().createWebFragment(activity) { activity }
    }

    private fun isStartAppIdTask() {
        if (context !is MainActivity) {
            return
        }
        // 开关关闭时不上报
        val factory = AppIdWebFactory()
        // When the remote switch is off, this fragment removes itself at once and no page is
        // loaded.
        if (!factory.isFingerprintEnabled()) {
            destroyAppIdFragment()
            return
        }
        try {
            // Errors while starting the task are logged and swallowed.
            startAppIdTask(factory.getFingerprintTimeout())
        } catch (throwable: Throwable) {
            throwable.e()
        }
    }

    /**
     * 进行webView 加载url上报数据
     *
     * @param mTimeOut 超时时间
     */
    private fun startAppIdTask(mTimeOut: Long) {
        val mainActivity = context as? MainActivity ?: return
        if (mainActivity.isDestroyed || mainActivity.isFinishing) {
            return
        }
        // A zero or negative timeout skips loading but, unlike a disabled switch, leaves this
        // fragment in place.
        if (mTimeOut <= 0) {
            return
        }
        val webFragment: BaseWebViewFragment = getAppIdFragment() ?: return
        val bundle = Bundle()
        bundle.putString(
            "extra_url",
            AppConfig.getWebHost() + "/ndbs/nd_bundle_430546.html"
        )
        try {
            webFragment.arguments = bundle
        } catch (throwable: Throwable) {
            throwable.e()
            return
        }
        val fm: FragmentManager = mainActivity.supportFragmentManager
        val transaction = fm.beginTransaction()
        transaction.add(R.id.fragment_appid, webFragment, "WebAppIdFragment")
        transaction.commitAllowingStateLoss()
        webAppIdFragment = webFragment
        // The timeout is in seconds: a config value of 30 schedules teardown 30,000 ms later.
        teardownHandler.postDelayed(webTeardown, mTimeOut * 1000)
    }

    override fun onDestroy() {
        // The teardown is pending only while webAppIdFragment is set, and destroyWebAppIdFragment
        // cancels it.
        if (webAppIdFragment != null) {
            destroyWebAppIdFragment()
        }
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_appid, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // AppIdWebClient stores a formatted date under this key, so equality with today's
        // formatted date means the report already happened today.
        val cfgValue = ConfigManager3.getInstance().getString("is_appid_report")
        if (TimeUtil.formatDate(System.currentTimeMillis()) == cfgValue) {
            //当天上报过禁止再次上报
            destroyAppIdFragment()
            return
        }
        // This handler's callback is never cancelled; if the fragment is detached by then, context
        // is null and isStartAppIdTask returns at its first check.
        Handler(Looper.getMainLooper()).postDelayed({
            isStartAppIdTask()
        }, 10 * 1000)
    }
}
