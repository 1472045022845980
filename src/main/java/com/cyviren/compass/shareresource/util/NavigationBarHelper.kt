/*
 * Reads the framework's navigation bar height dimension, and checks a window's decor view for a
 * visible navigation bar background child whose hide-navigation system UI flag is not set.
 */
package com.cyviren.compass.shareresource.util

import android.annotation.SuppressLint
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.cyviren.compass.BaseApplication

object NavigationBarHelper {
    /**
     * Looks up a view id's resource entry name through the application's resources. Any exception
     * yields an empty string, which never equals the name that hasNavigationBar compares against.
     */
    private fun getResourceEntryName2(id: Int): String {
        return try {
            val content = BaseApplication.getInstance2()
            val resources = content.resources
            resources.getResourceEntryName(id)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 获取虚拟按键栏高度
     *
     * @return 虚拟按键栏高度
     */
    @SuppressLint("InternalInsetResource", "DiscouragedApi")
    fun getNavigationBarHeight(): Int {
        var result = 0
        val system = Resources.getSystem()
        // The framework dimension is looked up by name, and an id of 0 means it was not found, in
        // which case the height stays 0.
        val resourceId = system.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourceId != 0) {
            result = system.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * 判断虚拟按键栏是否显示
     *
     * @return true 显示  false 隐藏
     */
    fun hasNavigationBar(window: Window): Boolean {
        val decorView = window.decorView as ViewGroup
        // Only direct children of the decor view are scanned, and the first visible child named
        // navigationBarBackground decides the result. If no such child exists, the method returns
        // false.
        for (i in 0 until decorView.childCount) {
            val child = decorView.getChildAt(i)
            val id = child.id
            if (id != View.NO_ID) {
                if ("navigationBarBackground" == getResourceEntryName2(id)
                    && child.visibility == View.VISIBLE
                ) {
                    return (decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                }
            }
        }
        return false
    }
}
