/*
 * Callbacks that let the host see edit clicks and choose which edit actions appear.
 */
package com.cyviren.compass.files.ui.cloudfile.extension

interface IFileEditListener {
    /**
     * 编辑菜单项事件
     */
    fun onFileEditClick(type: Int)
    fun checkViewShow(type: Int): Boolean

    val editModel: Int
    val shareFromWhere: Int
}
