/*
 * Shows the common web page in a window pinned to the bottom of the screen, spanning the full
 * width and stopping 48dp short of the top.
 */
package com.jaldevel.drive.business.widget.webview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import kotlin.math.roundToInt

class DialogWebViewActivity : CommonWebViewActivity() {

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bottom-aligned window that leaves a 48dp gap at the top of the screen
        window.setGravity(Gravity.BOTTOM)
        window.attributes.width = DeviceInfoUtils.getScreenWidth()
        val dm = resources.displayMetrics
        // For example, a density of 2.75 gives 132 px.
        val offset = (48 * dm.density).roundToInt()
        window.attributes.height = DeviceInfoUtils.getScreenHeight() - offset
    }

    companion object {

        /**
         * Sets only the URL extra, with no title, origin, locale or NEW_TASK flag, so the result
         * returns to the calling activity under requestCode.
         */
        fun startForResult(activity: Activity, url: String?, requestCode: Int) {
            val bundle = Bundle()
            bundle.putString("extra_url", url)
            val intent = Intent(activity, DialogWebViewActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
