/*
 * Maps each home page to a shortcut position on the home card tab, then switches to that tab. Half
 * a second later it finds the home card fragment in the top activity, scrolls it to the bottom,
 * and clicks the shortcut found for that position.
 */
package com.cyviren.compass.router.router

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.component.switchMainTab
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.home.homecard.fragment.HomeCardFragment
import com.cyviren.compass.home.util.ShortcutTabFinder
import com.cyviren.compass.deeplink.RouterInfo
import com.torsavio.united.core.os.findFragment

/**
 * 跳转到主页 tab 的路由
 */
class HomeTabRouter : IRouter {

    override fun route(context: Context, routerInfo: RouterInfo) {
        when (routerInfo.page) {
            "home/resource" -> {
                openHomeCardTab(context, 3)
            }
            "home/recent" -> {
                openHomeCardTab(context, 2)
            }
            "home/welfare" -> {
                openHomeCardTab(context, 1)
            }
            "home/offline" -> {
                openHomeCardTab(context, 4)
            }
        }
    }

    private fun openHomeCardTab(context: Context, position: Int) {
        switchMainTab(context, "TAB_HOME_CARD")
        // The 500 ms delay on the main looper gives the tab switch time to show the fragment. If
        // the top activity is not a FragmentActivity, or the fragment or shortcut is not found,
        // the safe calls skip the click.
        Handler(Looper.getMainLooper()).postDelayed({
            clickHomeCardItem(position)
        }, 500)
    }

    /**
     * 自动点击一下 HomeCard 中的入口
     */
    private fun clickHomeCardItem(position: Int) {
        (ActivityLifecycleManager.getTopActivity() as? FragmentActivity)?.let {
            val fragment = it.findFragment("TAB_HOME_CARD") as? HomeCardFragment
            fragment?.scrollToBottom()
            val entrance = ShortcutTabFinder.findShortcutTab(it, position)
            entrance?.performClick()
        }
    }
}
