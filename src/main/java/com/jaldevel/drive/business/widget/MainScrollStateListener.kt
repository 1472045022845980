/*
 * Receives tab scroll-state changes, home-tab scroll offsets and edit-mode toggles from its
 * caller.
 */
package com.jaldevel.drive.business.widget

interface MainScrollStateListener {
    fun onFileTabScrollStateChange(newState: Int)

    fun onAlbumTabScrollStateChange(newState: Int)

    fun onShareTabScrollStateChange(newState: Int)

    fun onHomeTabScrolled(totalDy: Int, dy: Int)

    fun onEditModeChange(isEditModel: Boolean)
}
