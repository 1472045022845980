/*
 * Dispatches JavaScript bridge calls from a hybrid web page by action name, ignoring unknown names
 * and a null message. Handlers read the message data as JSON, several reply to the page through
 * sendResult, and most then open a native screen: sharing, a dialog web view, feedback or a deep
 * link. The Facebook path goes on only from the page function's asynchronous result.
 */
package com.cyviren.compass.ui.webview.hybrid.action

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.kernel.architecture.config.ConfigManager
import com.torsavio.united.core.util.JsonUtils
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.business.widget.webview.BaseHybridAction
import com.cyviren.compass.business.widget.webview.DialogWebViewActivity
import com.cyviren.compass.feedback.activity.FeedbackQuestionTypeActivity
import com.cyviren.compass.deeplink.DeepLinkRouter
import com.cyviren.compass.sharelink.component.createFileShareController
import com.cyviren.compass.sharelink.ui.FaceBookImageShareFragment
import com.cyviren.compass.ui.share.ShareOption
import com.cyviren.compass.ui.webview.bridge.model.BridgeMessage

class JsActionHandler(private val activity: FragmentActivity) : BaseHybridAction() {

    override fun execute(bridgeMessage: BridgeMessage?) {
        when (bridgeMessage?.action) {
            "nativeShare" -> handleNativeShare(bridgeMessage)
            "triggerUIEvent" -> MessageDispatcher.ActionTracker.dispatch(3000)
            "openWrapUrl" -> handleOpenWrapUrl(bridgeMessage)
            "toFeedbackPage" -> handleToFeedbackPage()
            "shareToFaceBook" -> handleShareToFaceBook(bridgeMessage)

            "openClientPage" -> {
                handleOpenClientPage(bridgeMessage)
            }

            "welfareFinish" -> {
                handleWelfareFinish(bridgeMessage)
            }
        }
    }

    /**
     * Replies when a message exists, then clears the stored new-user guide value either way.
     */
    private fun handleWelfareFinish(bridgeMessage: BridgeMessage?) {
        if (bridgeMessage != null) {
            sendResult(bridgeMessage, 0, "", null)
        }
        ConfigManager.getInstance().putString("key_new_user_guide_append", "")
    }

    /**
     * The activity finishes unless keep_h5 equals 1, so a null JSON object also finishes it.
     * Routing follows and is skipped only when page_url is null, not when it is empty.
     */
    private fun handleOpenClientPage(bridgeMessage: BridgeMessage?) {
        val json = JsonUtils.toJsonObject(bridgeMessage?.data)
        val keepH5 = json?.optInt("keep_h5")
        if (keepH5 != 1) {
            activity.finish()
        }
        val pageUrl = json?.optString("page_url")
        if (pageUrl != null) {
            DeepLinkRouter(activity).openLink(pageUrl)
        }
    }

    private fun handleNativeShare(bridgeMessage: BridgeMessage?) {
        val json = JsonUtils.toJsonObject(bridgeMessage?.data)
        val shareUrl = json?.optString("url")
        // The page gets its reply before the URL is checked, so it is answered even when nothing
        // is shared.
        if (bridgeMessage != null) {
            sendResult(bridgeMessage, 0, "", null)
        }
        if (shareUrl.isNullOrEmpty()) {
            return
        }
        val builder = ShareOption.Builder(activity)
        builder.setShareUrl(Uri.decode(shareUrl))
        builder.setShowFileInfo(false)
        val shareOption = builder.build()
        createFileShareController(activity, shareOption, null, 5).startShare()
    }

    private fun handleOpenWrapUrl(bridgeMessage: BridgeMessage?) {
        // Unlike nativeShare, a null message returns with no reply; an empty url is answered but
        // opens nothing.
        bridgeMessage ?: return
        val json = JsonUtils.toJsonObject(bridgeMessage.data)
        val url = json?.optString("url")
        sendResult(bridgeMessage, 0, "", null)
        if (url.isNullOrEmpty()) {
            return
        }
        DialogWebViewActivity.launch(activity, url, 0)
    }

    private fun handleShareToFaceBook(bridgeMessage: BridgeMessage?) {
        bridgeMessage ?: return
        val json = JsonUtils.toJsonObject(bridgeMessage.data)
        val functionName = json?.optString("functionName")
        if (functionName.isNullOrEmpty()) {
            return
        }
        try {
            // For functionName getImage this evaluates window.getImage(); exceptions are
            // swallowed, and no reply is sent for an empty name or a null web view.
            val js = "window.$functionName()"
            bridgeMessage.webView?.evaluateJavascript(js) { onFaceBookResult(bridgeMessage, it) }
        } catch (err: Throwable) {
        }
    }

    private fun onFaceBookResult(bridgeMessage: BridgeMessage, result: String) {
        // evaluateJavascript returns a JSON string, so an undefined or null return arrives as the
        // text null; that, false or empty skips both reply and fragment.
        if (result.isEmpty() || result == "null" || result == "false") {
            return
        }
        sendResult(bridgeMessage, 0, "", null)
        FaceBookImageShareFragment.newInstance(result).show(activity)
    }

    private fun handleToFeedbackPage() {
        // Uses the hosting activity's from_page extra, or unknown when it is absent.
        val fromPage = activity.intent.getStringExtra("from_page") ?: "unknown"
        FeedbackQuestionTypeActivity.launch(activity, fromPage)
    }
}
