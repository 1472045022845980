/*
 * Shows an unzip error dialog chosen by type code; message and number default to 0.
 */
package com.jaldevel.drive.unzip.activity

interface HandleUnzipErrorListener {

    fun showErrorDialogWithType(type: Int, errorMsg: Int = 0, errorNo: Int = 0)
}
