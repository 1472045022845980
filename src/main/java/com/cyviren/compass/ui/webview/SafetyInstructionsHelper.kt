/*
 * Builds the HTTPS safety-instructions page address from the configured domain and opens it in the
 * shared web view screen, titled with a localized string.
 */
package com.cyviren.compass.ui.webview

import android.content.Context
import com.cyviren.compass.R
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.business.widget.webview.CommonWebViewActivity

object SafetyInstructionsHelper {
    @JvmStatic
    fun showSafetyInstructions(context: Context) {
        val schema = "https"
        val host = AppConfig.getDomain()
        // The domain is placed directly after the scheme, so it must be a bare host with no scheme
        // or trailing slash.
        val url = String.format("%s/wap/safetyInstructions", "$schema://$host")
        CommonWebViewActivity.startActivity(context, url, context.getString(R.string.question_type_safety_instructions), true, true)
    }
}
