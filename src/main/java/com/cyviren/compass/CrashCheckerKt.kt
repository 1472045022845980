/*
 * Calls right() at once if the app is already initialized; otherwise it runs the crash check
 * first, then initializes the app and calls right().
 */
package com.cyviren.compass

import androidx.fragment.app.FragmentActivity

internal fun checkAppInit(activity: FragmentActivity, right:()->Unit) {
    if (JaldevelApplication.getJaldevelInstance().initialized2.get()) {
        right()
        return
    }
    CrashChecker(activity).checkRight {
        JaldevelApplication.getJaldevelInstance().appInitializer.initialize()
        right()
    }

}
