/*
 * Callback the edit bar uses to report taps and ask the host for its mode and visibility rules.
 */
package com.jaldevel.drive.files.ui.cloudfile.extension

interface IFileEditListener {

    val editModel: Int

    val shareFromWhere: Int

    fun onFileEditClick(type: Int)

    fun checkViewShow(type: Int): Boolean
}
