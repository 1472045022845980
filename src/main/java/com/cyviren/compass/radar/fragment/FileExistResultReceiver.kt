/*
 * Reports whether a file exists to a card detail dialog as a single Boolean callback. Results
 * arrive on the main looper and are dropped once the dialog is detached.
 */
package com.cyviren.compass.radar.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.cyviren.compass.util.receiver.BaseResultReceiver

internal class FileExistResultReceiver(
    dialog: RadarCardDetailDialog,
    private val onCheckSuccess: (Boolean) -> Unit,
) : BaseResultReceiver<RadarCardDetailDialog>(dialog, Handler(Looper.getMainLooper()), null) {
    override fun onInterceptResult(reference: RadarCardDetailDialog, resultCode: Int, resultData: Bundle?): Boolean {
        return reference.isDialogDetached() || super.onInterceptResult(reference, resultCode, resultData)
    }

    override fun onSuccess(reference: RadarCardDetailDialog, resultData: Bundle?) {
        super.onSuccess(reference, resultData)
        // A null bundle or a missing key both give false, so the callback always gets a definite
        // answer.
        val isExist = resultData?.getBoolean("com.jaldevel.EXTRA_FILE_PATH_EXIST") ?: false
        onCheckSuccess(isExist)
    }
}
