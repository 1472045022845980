/*
 * Shows a full-screen promotional dialog built from an AdInfo stored as JSON in config, with an
 * image and a countdown label. loadConfig parses that JSON, and the constructor takes the result,
 * so callers parse first and construct only when it is non-null. The DialogFragmentBuilder lambda
 * runs when the dialog view is created. It stores the fragment in dialogFragment, starts the timer
 * and wires the clicks, so dismissDialog has an effect only after show. Finishing the countdown,
 * tapping skip or tapping the image each invoke gotoCallback. Only the image tap also reports a
 * click and acts on adActionType.
 */
package com.cyviren.compass.ui

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.w
import com.cyviren.compass.base.utils.AppActivityKeys
import com.cyviren.compass.business.core.domain.job.server.response.AdInfo
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.business.widget.webview.CommonWebViewActivity
import com.cyviren.compass.statistics.StatisticsReporter
import java.util.Locale

@Tag("OpBusinessDialogFragment")
class OpBusinessDialogFragment(
    private val activity: FragmentActivity, private val shouldDealOpBusinessConfig: AdInfo
) {
    companion object {

        /**
         * Returns null when the key is missing or empty, or when the JSON is malformed; a syntax
         * error is logged rather than thrown.
         */
        fun loadConfig(): AdInfo? {
            val jsonString = ConfigManager2.getConfig()
                .getString(AppActivityKeys.getOpBusinessConfigKey(), null)
            if (jsonString.isNullOrEmpty()) {
                return null
            }
            return try {
                Gson().fromJson(jsonString, AdInfo::class.java)
            } catch (e: JsonSyntaxException) {
                w(e)
                null
            }
        }
    }

    /**
     * Defaults to a no-op. The dialog invokes it when the countdown finishes, on skip, and on an
     * image tap, where it runs before handleOpAction.
     */
    var gotoCallback: () -> Unit = {}

    private val dialogBuilder =
        DialogFragmentBuilder(
            R.layout.fragment_dialog_operation_position, DialogFragmentBuilder.Theme.FADE_IN
        ) { view, dialogF ->
            dialogFragment = dialogF
            val cancelTv = view.findViewById<TextView>(R.id.operation_position_cancel_tv)
            val imageView = view.findViewById<ImageView>(R.id.operation_position_open_img)
            view.setOnClickListener { dismissDialog() }
            // A null, zero or negative value falls back to 3, giving a 3000 ms timer that ticks
            // each second.
            val countDownSecond = shouldDealOpBusinessConfig.countDownSecond?.takeIf { it > 0 } ?: 3
            // Typed as Any so that Glide can load either the remote URL string or the local
            // drawable resource.
            val imageUrl: Any = shouldDealOpBusinessConfig.imageUrl ?: R.drawable.welcome
            val countDownTimer = object : CountDownTimer((countDownSecond * 1000L), 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    // The seconds come from integer division of the remaining milliseconds, so
                    // 2500 ms shows "02".
                    cancelTv?.text = "${dialogF.activity?.getString(R.string.operation_count_down)}${
                        String.format(
                            Locale.ENGLISH, "%02d", millisUntilFinished / 1000L
                        )
                    }"
                }

                // onFinish only invokes gotoCallback and does not dismiss the dialog itself.
                override fun onFinish() {
                    gotoCallback()
                }
            }

            cancelTv.setOnClickListener {
                countDownTimer.cancel()
                dismissDialog()
                gotoCallback()
            }

            val myOptions: RequestBuilder<Drawable?> =
                Glide.with(view).load(imageUrl)
            myOptions.thumbnail(0.1f)
            myOptions.into(imageView)

            imageView.setOnClickListener {
                countDownTimer.cancel()
                dismissDialog()
                gotoCallback()
                handleOpAction()
            }
            countDownTimer.start()
            // With cancelable off, back presses do not close the dialog; only the click handlers
            // dismiss it.
            dialogF.setCancelable(false)
        }

    init {
        dialogBuilder.style = R.style.ModerFullScreenDialogFragmentTheme
        dialogBuilder.setCanceledOnTouchOutside(false)
    }

    /**
     * url is used only for the blank check; the intent opens uri, and only when some activity can
     * handle it.
     */
    private fun openUri(url: String?, uri: Uri) {
        if (url.isNullOrBlank()) {
            return
        }
        val browserIntent = Intent(Intent.ACTION_VIEW, uri)
        if (browserIntent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(browserIntent)
        } else {
            w("没安装应用市场，连浏览器也没有")
        }
    }

    private fun handleOpAction() {
        StatisticsReporter.reportEvent("splash_activity_click", shouldDealOpBusinessConfig.id.toString())
        when (shouldDealOpBusinessConfig.adActionType) {
            0 -> {
                val url = shouldDealOpBusinessConfig.appStoreUrl ?: return
                val uri = Uri.parse(url)
                val packageName = uri.getQueryParameter("id") ?: return
                // Only https links to play.google.com/store/apps/details pass. For example,
                // "...details?id=com.example.app" yields the package name com.example.app.
                if ("https" != uri.scheme || "play.google.com" != uri.host || "/store/apps/details" != uri.path) {
                    w("$url 不合法的uri")
                    return
                }

                openAppStore(packageName, uri)
            }

            1 -> {
                val url = shouldDealOpBusinessConfig.jumpUrl ?: return
                CommonWebViewActivity.startActivity(activity, url)
            }

            else -> w("不支持的运营位类型")
        }
    }

    private fun openAppStore(packageName: String, uri: Uri) {
        try {
            // getLaunchIntentForPackage returns null for an app that is not installed.
            // startActivity then throws, and the catch falls back to opening the store uri.
            val intent = activity.packageManager.getLaunchIntentForPackage(packageName)
            activity.startActivity(intent)
        } catch (e: Exception) {
            w("$packageName 没有安装:${e.message}")
            openUri(packageName, uri)
        }
    }

    /**
     * Returns null if the dialog view was never created.
     */
    fun dismissDialog() = dialogFragment?.dismissAllowingStateLoss()

    fun show(activity: FragmentActivity) {
        dialogBuilder.show2(activity)
        StatisticsReporter.reportShowEvent("splash_activity_show", shouldDealOpBusinessConfig.id.toString())
    }

    /**
     * Assigned inside the builder lambda, not at construction.
     */
    private var dialogFragment: DialogFragmentBuilder.CustomDialogFragment? = null
}
