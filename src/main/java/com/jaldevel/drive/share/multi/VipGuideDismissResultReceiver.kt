/*
 * Runs onGuideDismiss only when a result delivered to onOther has code 200; any other code there
 * is ignored.
 */
package com.jaldevel.drive.share.multi

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.jaldevel.drive.util.receiver.BaseResultReceiver

class VipGuideDismissResultReceiver(
    reference: MultiShareListActivity,
    private val onGuideDismiss: () -> Unit
) : BaseResultReceiver<MultiShareListActivity>(reference, Handler(Looper.getMainLooper()), null) {

    override fun onOther(reference: MultiShareListActivity, resultCode: Int, resultData: Bundle?) {
        super.onOther(reference, resultCode, resultData)
        if(resultCode == 200) {
            onGuideDismiss.invoke()
        }
    }
}
