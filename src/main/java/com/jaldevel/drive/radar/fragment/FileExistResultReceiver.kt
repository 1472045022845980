/*
 * Reports the outcome of a file-existence check for a DetailPickerDialog, built with a main-looper
 * Handler, by passing a boolean to onCheckSuccess.
 */
package com.jaldevel.drive.radar.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.jaldevel.drive.util.receiver.BaseResultReceiver

class FileExistResultReceiver(
    dialog: DetailPickerDialog,
    private val onCheckSuccess: (Boolean) -> Unit
) : BaseResultReceiver<DetailPickerDialog>(dialog, Handler(Looper.getMainLooper()), null) {

    override fun onInterceptResult(
        reference: DetailPickerDialog,
        resultCode: Int,
        resultData: Bundle?
    ): Boolean {
        // A detached dialog makes this return true without consulting the base class.
        return reference.isDetached || super.onInterceptResult(reference, resultCode, resultData)
    }

    override fun onSuccess(reference: DetailPickerDialog, resultData: Bundle?) {
        super.onSuccess(reference, resultData)
        // A null bundle or a missing key both give false, since only an exact true passes the ==
        // true test.
        val isExist = resultData?.getBoolean("com.jaldevel.EXTRA_FILE_PATH_EXIST") == true
        onCheckSuccess.invoke(isExist)
    }
}
