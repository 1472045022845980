/*
 * Shows a 5 s countdown guide whose text updates every second. When the countdown finishes, it
 * calls setSeekProgress(21) on the activity-scoped VideoPlayerViewModel. A cancel button stops the
 * timer and sends empty message 4 to the given handler instead. The countDownTimer field is the
 * shared state: it is null when no countdown runs, which lets bindInfoView start at most one
 * timer, and both finish and cancel reset it.
 */
package com.cyviren.compass.embedded.player.ui.video

import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.setGone
import com.torsavio.united.widget.setVisible
import com.cyviren.compass.business.widget.roundview.RoundLinearLayout
import com.cyviren.compass.embedded.player.viewmodel.VideoPlayerViewModel
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.util.DensityUtils
import java.util.concurrent.TimeUnit

/**
 * 5秒倒计时的引导信息，结束后通知播放器，可点击取消
 */
internal class CountdownGuideInfo(private val handler: Handler, private val fragment: BaseFragment): GuideInfoChild{
    /**
     * Non-null only while a countdown is running; cleared on finish and on cancel.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun getDuration(): Long = TimeUnit.SECONDS.toMillis(5)

    override fun bindInfoView(textView: TextView, viewParent: View) {
        // Rebinding while a countdown runs keeps the existing timer instead of restarting it, so
        // updates keep going to the TextView captured by the first bind.
        if (countDownTimer == null) {
            countDownTimer = object : CountDownTimer(
                5000L,
                1000L
            ) {
                override fun onFinish() {
                    countDownTimer = null
                    d("initCount == CONSTANT_0  播放下一集 cancelBtnClicked=false")
                    fragment.activity?.let {
                        ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java)
                            .setSeekProgress(21)
                    }
                }

                override fun onTick(millisUntilFinished: Long) {
                    if (millisUntilFinished > 0) {
                        // Whole seconds are truncated: for example, 4,999 ms left shows as 4.
                        textView.text =
                            textView.resources.getString(
                                R.string.video_info_guide_countdown,
                                (millisUntilFinished / 1000L).toString()
                            )
                    }
                }
            }
            countDownTimer?.start()
        }
        // Only a RoundLinearLayout container gets the 4 dp corner radius; any other view just gets
        // the background color.
        if (viewParent is RoundLinearLayout) {
            viewParent.setRadius(DensityUtils.dpToPx(4.0F).toFloat())
        }
        viewParent.setBackgroundColor(viewParent.resources.getColor(R.color.black_80p_transparent))
        viewParent.findViewById<View>(R.id.iv_close)?.setGone()
        viewParent.findViewById<View>(R.id.view_vertical_line)?.setVisible()
        // 取消按钮
        viewParent.findViewById<View>(R.id.tv_video_info_guide_cancel)?.setVisible()
        // If the layout has no cancel view, no cancel handler is set and the countdown always runs
        // to its end.
        viewParent.findViewById<View?>(R.id.tv_video_info_guide_cancel)?.setOnClickListener {
            // 停止倒计时
            if (countDownTimer != null) {
                countDownTimer?.cancel()
            }
            // Cleared so that a later bind can start a fresh countdown.
            countDownTimer = null
            handler.sendEmptyMessage(4)
        }
    }
}
