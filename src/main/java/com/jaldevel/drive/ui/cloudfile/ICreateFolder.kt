/*
 * Lets a caller switch an implementer's folder-creating state on or off.
 */
package com.jaldevel.drive.ui.cloudfile

interface ICreateFolder {
    fun setCreatingFolder(isCreatingFolder: Boolean)
}
