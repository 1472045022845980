/*
 * Declares callbacks for tab scroll states, home tab scroll offsets, edit mode changes and title
 * bar state changes.
 */
package com.cyviren.compass.business.widget

import com.google.android.material.appbar.AppBarLayout

interface MainScrollStateListener {
    fun onFileTabScrollStateChange(newState: Int)
    fun onShareTabScrollStateChange(newState: Int)
    fun onAlbumTabScrollStateChange(newState: Int)
    fun onHomeTabScrolled(totalDy: Int, dy: Int)
    fun onEditModeChange(isEditModel: Boolean)
    fun onQuarkModeTitleBarStateChanged(appBarLayout: AppBarLayout?, titleBarStateValue: Int)
}
