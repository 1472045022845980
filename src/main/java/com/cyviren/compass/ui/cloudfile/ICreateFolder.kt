/*
 * Callback reporting whether creating a folder finished successfully.
 */
package com.cyviren.compass.ui.cloudfile

interface ICreateFolder {
    fun onCreateFinished(success: Boolean)
}
