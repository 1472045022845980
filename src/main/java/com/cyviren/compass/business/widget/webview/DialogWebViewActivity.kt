/*
 * Shows the common web page as a window at the bottom of the screen, as wide as the screen and
 * 48dp shorter than it. launch passes only the url and starts the page for a result, so the caller
 * gets the outcome in onActivityResult.
 */
package com.cyviren.compass.business.widget.webview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import kotlin.math.roundToInt

/**
 * 通用的需要显示为对话框的WebView activity
 */
class DialogWebViewActivity : CommonWebViewActivity() {

    companion object {
        fun launch(activity: Activity, url: String?, requestCode: Int) {
            val bundle = Bundle()
            bundle.putString("extra_url", url)

            val intent = Intent(activity, DialogWebViewActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setGravity(Gravity.BOTTOM)
        window.attributes.width = DeviceInfoUtils.getScreenWidth()
        // For example, at density 3.0 the height is the screen height minus 144 pixels.
        window.attributes.height =
            DeviceInfoUtils.getScreenHeight() - (resources.displayMetrics.density * 48f).roundToInt()
    }

}
