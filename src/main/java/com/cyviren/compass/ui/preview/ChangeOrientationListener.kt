/*
 * Callback that receives a new orientation as an Int value.
 */
package com.cyviren.compass.ui.preview

interface ChangeOrientationListener {
    fun changeOrientation(orientation: Int)
}
