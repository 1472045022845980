/*
 * Lets unzip error handling ask its host to show a dialog for an error type.
 */
package com.cyviren.compass.unzip.activity

interface HandleUnzipErrorListener {

    /**
     * 显示错误弹框
     * @param type
     */
    fun showErrorDialogWithType(type: Int, errorMsg: Int = 0, errorNo: Int = 0)
}
