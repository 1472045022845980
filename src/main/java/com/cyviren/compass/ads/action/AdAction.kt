/*
 * Serves two bridge actions from a web page: showing a rewarded ad and reporting whether the H5
 * sign-in reward ad is ready. A show request picks the ad by placement. If that ad cannot show at
 * once, a waiting dialog opens and a 15-second timeout is posted to the main thread. Ad status
 * strings arrive through a LiveData observed on the activity and become page results, and
 * cancelLoading or the timeout clears the dialog.
 */
package com.cyviren.compass.ads.action

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.reward.IShowAdRewardInteface
import com.cyviren.compass.business.widget.webview.BaseHybridAction
import com.cyviren.compass.ui.webview.hybrid.bridge.BridgeMessage
import com.cyviren.compass.util.NovelAddDialog
import com.torsavio.united.core.util.JsonUtils
import org.json.JSONObject

class AdAction(private val activity: FragmentActivity) : BaseHybridAction() {

    private var timeoutTask: TimeoutTask? = null
    /**
     * Lazy, so the dialog helper is built only when a loading dialog is first needed.
     */
    private val loadingHelperLazy: Lazy<NovelAddDialog> = lazy { NovelAddDialog(activity) }
    private val loadingDialogHelper get() = loadingHelperLazy.value
    /**
     * Uses the main looper, so the timeout runs on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var rewardAd: IShowAdRewardInteface? = null
    private var dialog: Dialog? = null

    override fun execute(bridgeMessage: BridgeMessage?) {
        if (bridgeMessage == null) return
        when (bridgeMessage.action) {
            "showSignInReward" -> {
                handleShowReward(bridgeMessage)
            }

            "signInRewardAdIsReady" -> {
                handleIsReady(bridgeMessage)
            }
        }
    }

    private fun handleShowReward(bridgeMessage: BridgeMessage) {
        val targetObject = JsonUtils.parseObject(bridgeMessage.data)
        // Null or unparsable data leaves slot null, which is then treated as an empty placement.
        val slot = targetObject?.optString("placement")
        val customData = targetObject?.optString("custom_data")
        rewardAd = selectRewardAd(slot ?: "")
        // If this returns true, no loading dialog or timeout is started.
        val isAdLoaded: Boolean = rewardAd?.adPlace?.showIfAvailable() == true
        if (!isAdLoaded) {
            startLoading(bridgeMessage)
            rewardAd?.adPlace?.show(activity)
        }
        // Tied to the activity's lifecycle, so statuses are delivered only while it is started and
        // stop once it is destroyed.
        val liveData = MutableLiveData<String>()
        liveData.observe(activity) {
            onRewardStatus(bridgeMessage, it)
        }
        rewardAd?.showAd(activity, liveData)
    }

    private fun onRewardStatus(bridgeMessage: BridgeMessage, status: String?) {
        // Every result uses code 0, and the page tells outcomes apart by the message and by
        // isSuccess "1" or "0". Other statuses are ignored.
        when (status) {
            "Rewarded" -> {
                val jsonObject = JSONObject()
                JsonUtils.put(jsonObject, "isSuccess", "1")
                sendResult(bridgeMessage, 0, "success", jsonObject)
            }

            "Failed" -> {
                cancelLoading()
                val jsonObject = JSONObject()
                JsonUtils.put(jsonObject, "isSuccess", "0")
                sendResult(bridgeMessage, 0, "failed", jsonObject)
            }

            "Success", "Show" -> {
                cancelLoading()
            }
        }
    }

    private fun startLoading(bridgeMessage: BridgeMessage) {
        // A repeat request while the dialog shows replaces it and drops the older timeout.
        if (dialog?.isShowing == true) {
            loadingDialogHelper.dismissDialog()
            timeoutTask?.let {
                handler.removeCallbacks(it)
            }
        }
        dialog = loadingDialogHelper.showDialog(com.cyviren.compass.R.string.str_waitting)
        timeoutTask = TimeoutTask(bridgeMessage)
        handler.postDelayed(timeoutTask!!, 15_000)
    }

    private fun cancelLoading() {
        loadingDialogHelper.dismissDialog()
        timeoutTask?.let {
            handler.removeCallbacks(it)
        }
    }

    private fun selectRewardAd(placement: String): IShowAdRewardInteface? {
        // Example: "" or "ad_placement_reward_h5_sign_in" gives the shared H5 sign-in ad, while
        // "x" gives createRewardScene("x").
        return if (placement.isNotEmpty() && !TextUtils.equals(
                placement,
                "ad_placement_reward_h5_sign_in"
            )
        ) {
            AdManager.instance.createRewardScene(placement)
        } else {
            AdManager.instance.getH5SignInRewardAd()
        }
    }

    private fun handleIsReady(bridgeMessage: BridgeMessage) {
        val resultData =
            JSONObject().also {
                // Always checks the H5 sign-in ad, whatever placement the page uses for showing.
                JsonUtils.put(
                    it,
                    "isReady",
                    AdManager.instance.getH5SignInRewardAd().adPlace.showIfAvailable()
                )
            }
        sendResult(bridgeMessage, 0, "success", resultData)
    }

    /**
     * Reports a failure if the reward ad is still not ready when the loading times out.
     */
    inner class TimeoutTask(private val param: BridgeMessage) : Runnable {

        override fun run() {
            // Reads the current rewardAd, which a later request may have replaced. If this check
            // returns true, the dialog is left open and nothing is sent.
            if (rewardAd?.adPlace?.showIfAvailable() == true) {
                return
            }
            loadingDialogHelper.dismissDialog()
            val resultData =
                JSONObject().also {
                    JsonUtils.put(it, "isSuccess", "0")
                }
            sendResult(param, 0, "failed", resultData)
        }
    }
}
