/*
 * Fetches the current top activity on each call, giving null when there is none or it is not a
 * FragmentActivity.
 */
package com.cyviren.compass.ads

import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.ActivityLifecycleManager

/**
 * 获取AdInitParams的topActivityFetcher
 *
 */
object AdInitParamsTopActivity : () -> FragmentActivity? {
    override fun invoke(): FragmentActivity? {
        return ActivityLifecycleManager.getTopActivity() as? FragmentActivity
    }
}
