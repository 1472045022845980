/*
 * Shows a countdown banner for the time left before the download reward expires, with a buy button
 * and a close button. show inflates the layout, starts a one-second timer that rewrites the
 * seconds text on each tick, and returns the view for the caller to place. The activity is held
 * weakly, so the banner does not keep it alive. When the timer finishes it calls onClose and then
 * cancel, which drops the timer and view.
 */
package com.cyviren.compass.ads.reward

import android.content.Context
import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.system.TimeProvider
import com.cyviren.compass.ads.AdManager
import java.lang.ref.WeakReference
import kotlin.math.ceil

class RewardCountDownView(private val activity: WeakReference<FragmentActivity>) {

    var view: View? = null
        private set
    private var timer: CountDownTimer? = null

    fun cancel() {
        timer?.cancel()
        timer = null
        view = null
    }

    fun show(onClose: () -> Unit, onBuyVip: () -> Unit): View? {
        // A second call while a timer exists calls onClose and stops the old timer before building
        // the new banner.
        if (timer != null) {
            onClose()
            cancel()
        }
        val leftTime = AdManager.instance.downloadRewardAd.rewardExpireTime - TimeProvider.currentTimeMillis()
        // With one second or less left, no view is built and callers get null.
        if (leftTime <= 1000) {
            return null
        }
        val activity = activity.get() ?: return null
        view = LayoutInflater.from(activity).inflate(
            R.layout.ads_download_reward_count_down_view, null, false
        )
        val buyView = view?.findViewById<TextView>(R.id.tv_buy)
        val countView = view?.findViewById<TextView>(R.id.tv_content)
        val closeView = view?.findViewById<ImageView>(R.id.iv_close)
        // The total is leftTime and ticks come every 1000 ms; the timer is created here but only
        // started once the first text is set.
        timer = RewardCountDownTimer(leftTime,onClose, this, countView)
        buyView?.setOnClickListener {
            onBuyVip()
        }
        closeView?.setOnClickListener {
            // Closing by hand marks the reward as granted before telling the caller.
            RewardState.setRewarded(true)
            onClose()
        }

        countView?.let {
            val activity = this.activity.get() ?: return null
            // Seconds round up, so 4300 ms left shows 5 and 1001 ms shows 2.
            it.text = buildCountDownText(
                activity, ceil(leftTime / 1000f).toInt().toString()
            )
        }

        timer?.start()
        return view
    }

    private class RewardCountDownTimer(
        leftTime: Long,
        private val onClose: () -> Unit,
        private val owner: RewardCountDownView,
        private val countView: TextView?
    ) : CountDownTimer(leftTime, 1000) {

        override fun onTick(diff: Long) {
            // Ticks at zero or below are ignored, leaving the last shown number.
            if (diff <= 0) return
            countView?.let { view ->
                val activity = owner.activity.get() ?: return
                view.text = owner.buildCountDownText(
                    activity,
                    ceil(diff / 1000f).toInt().toString()
                )
            }
        }

        override fun onFinish() {
            // The caller is told to close first, then the timer and view references are cleared.
            onClose()
            owner.cancel()
        }
    }

    private fun buildCountDownText(context: Context, time: String): SpannableStringBuilder {
        val text = context.getString(R.string.reward_count_down_text, time)
        // Only the first place the number appears in the formatted string gets the gold colour.
        // For example, a 10-character text with "12" at index 4 gives start 4 and end 6.
        val start = text.indexOf(time)
        val end = start + time.length

        val sb = SpannableStringBuilder(text)

        // The span is skipped if the number is missing, or if it ends the string, since end must
        // be below the length.
        if (start >= 0 && end < text.length) {
            sb.setSpan(
                ForegroundColorSpan(context.resources.getColor(R.color.gold)),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
        return sb
    }
}
