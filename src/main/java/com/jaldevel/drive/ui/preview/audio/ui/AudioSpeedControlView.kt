/*
 * Shows six playback-speed buttons, each with a dot, and lets the user pick one. Construction
 * inflates the layout and styles the bottom guide text by membership status. It then wires each
 * button to selectSpeed plus an analytics event, and finally restores the stored speed.
 * selectSpeed is the one path that moves the highlight: it remembers the last button and dot so
 * only one pair stays selected, and it reports the new speed through onSelectedListener.
 * Non-members can only hold the default 1.0 speed, and any other choice opens a guide screen
 * instead.
 */
package com.jaldevel.drive.ui.preview.audio.ui

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaldevel.drive.R
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.preview.audio.player.helper.AudioSpeedHelper
import com.jaldevel.drive.vip.VipManager
import com.jaldevel.drive.vip.ui.BusinessGuideActivity
import com.jaldevel.drive.vip.ui.VipWebActivity
import com.torsavio.united.widget.ViewVisibilityUtils

class AudioSpeedControlView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    companion object {
        const val SPEED_DEFAULT = 1.0f
        const val SPEED_1 = 0.75f
        const val SPEED_2 = 1.0f
        const val SPEED_3 = 1.25f
        const val SPEED_4 = 1.5f
        const val SPEED_5 = 1.75f
        const val SPEED_6 = 2.0f
    }

    /**
     * Button currently marked selected; it stays null until a selectSpeed call gets past both
     * early returns.
     */
    private var lastSelectedBtnView: View? = null
    private var lastSelectedDotView: View? = null

    /**
     * It is still null while init runs, so the speed restored at construction notifies nobody.
     */
    var onSelectedListener: ((speed: Float) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_audio_preview_speed, this, true)
        // For members, the 1x button image, its dot and the panel background are set to their
        // selected looks directly, and the guide text is made visible.
        if (VipManager.isVip()) {
            val bottomVipGuide: TextView = findViewById(R.id.tv_bottom_vip_guide)
            ViewVisibilityUtils.setVisible(bottomVipGuide)
            val ivSpeed2 = findViewById<ImageView>(R.id.tv_speed_2)
            ivSpeed2.setImageResource(R.drawable.image_audio_speed_normal_selected)
            val ivSpeed2Dot = findViewById<ImageView>(R.id.view_dot_2)
            ivSpeed2Dot.setImageResource(R.drawable.icon_audio_speed_selected)

            val speedContentLayout: ConstraintLayout = findViewById(R.id.speed_content_layout)
            speedContentLayout.setBackgroundResource(R.drawable.bg_text_normal_selected_vip)
        } else {
            val text = context.getString(R.string.vip_audio_speed_guide)
            // The gradient spans exactly the measured width of the guide string and is clamped
            // beyond it, so the text shows the full start-to-end colour run.
            val shader = LinearGradient(
                0f,
                0f,
                findViewById<TextView>(R.id.tv_bottom_vip_guide).paint.measureText(text),
                0f,
                context.resources.getColor(R.color.vip_gradation_start),
                context.resources.getColor(R.color.vip_gradation_end),
                Shader.TileMode.CLAMP
            )
            findViewById<TextView>(R.id.tv_bottom_vip_guide).paint.shader = shader
            // The shader is set on the paint directly, so invalidate is needed to redraw with it.
            findViewById<TextView>(R.id.tv_bottom_vip_guide).invalidate()
        }
        // Each click logs its label even when selectSpeed declines the change.
        findViewById<View>(R.id.btn_7_5x).setOnClickListener {
            selectSpeed(SPEED_1)
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("click_audio_speed_pv", "0.75")
        }
        findViewById<View>(R.id.btn_1x).setOnClickListener {
            selectSpeed(SPEED_2)
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("click_audio_speed_pv", "1.0")
        }
        findViewById<View>(R.id.btn_1_25x).setOnClickListener {
            selectSpeed(SPEED_3)
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("click_audio_speed_pv", "1.25")
        }
        findViewById<View>(R.id.btn_1_5x).setOnClickListener {
            selectSpeed(SPEED_4)
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("click_audio_speed_pv", "1.5")
        }
        findViewById<View>(R.id.btn_1_75x).setOnClickListener {
            selectSpeed(SPEED_5)
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("click_audio_speed_pv", "1.75")
        }
        findViewById<View>(R.id.btn_2x).setOnClickListener {
            selectSpeed(SPEED_6)
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("click_audio_speed_pv", "2.0")
        }
        findViewById<TextView>(R.id.tv_bottom_vip_guide).setOnClickListener {
            context.startActivity(VipWebActivity.newIntent(getContext(), 19))
            StatisticsLogger.logEvent("click_audio_speed_bottom_vip_guide")
        }
        val savedSpeed = AudioSpeedHelper.getCurrentSpeed()
        selectSpeed(savedSpeed)
    }

    /**
     * The membership check runs before the duplicate check, so a non-member tapping 1.5 always
     * gets the guide. Speeds match by exact Float equality. A value outside the six constants,
     * such as 3.0f, highlights the 1x button and dot but is still passed unchanged to the
     * listener.
     */
    fun selectSpeed(speed: Float) {
        val curBtnView = findViewBySpeed(speed)
        // 非默认速度且非vip不能选中
        if (speed != SPEED_DEFAULT && !VipManager.isVip()) {
            vipGuide()
            return
        }
        // 同样的不处理
        if (curBtnView == lastSelectedBtnView) return
        // The new view is selected before the previous one is cleared; when nothing was selected
        // yet, the ?. call skips the clear.
        curBtnView.isSelected = true
        lastSelectedBtnView?.isSelected = false
        lastSelectedBtnView = curBtnView
        // 小圆点的选中处理
        val curDotView = findDotViewBySpeed(speed)
        curDotView.isSelected = true
        // Both the new and the previous dot request layout after their selected state flips, not
        // just a redraw.
        curDotView.requestLayout()
        lastSelectedDotView?.isSelected = false
        lastSelectedDotView?.requestLayout()
        lastSelectedDotView = curDotView
        onSelectedListener?.invoke(speed)
    }

    private fun vipGuide() {
        BusinessGuideActivity.launch(context, from = 10023)
    }

    /**
     * Unknown speeds fall back to the 1x button.
     */
    private fun findViewBySpeed(speed: Float): View {
        return when (speed) {
            SPEED_1 -> findViewById(R.id.tv_speed_1)
            SPEED_2 -> findViewById(R.id.tv_speed_2)
            SPEED_3 -> findViewById(R.id.tv_speed_3)
            SPEED_4 -> findViewById(R.id.tv_speed_4)
            SPEED_5 -> findViewById(R.id.tv_speed_5)
            SPEED_6 -> findViewById(R.id.tv_speed_6)
            else -> findViewById(R.id.tv_speed_2)
        }
    }

    private fun findDotViewBySpeed(speed: Float): View {
        return when (speed) {
            SPEED_1 -> findViewById(R.id.view_dot_1)
            SPEED_2 -> findViewById(R.id.view_dot_2)
            SPEED_3 -> findViewById(R.id.view_dot_3)
            SPEED_4 -> findViewById(R.id.view_dot_4)
            SPEED_5 -> findViewById(R.id.view_dot_5)
            SPEED_6 -> findViewById(R.id.view_dot_6)
            else -> findViewById(R.id.view_dot_2)
        }
    }

    /**
     * Returns the icon drawable id for a speed, using the 1x icon for any value that is not one of
     * the six constants.
     */
    fun getSpeedImage(speed: Float): Int {
        return when (speed) {
            SPEED_1 -> R.drawable.slice_audio_preview_speed_7_5x
            SPEED_2 -> R.drawable.slice_audio_preview_speed_1x
            SPEED_3 -> R.drawable.slice_audio_preview_speed_1_25x
            SPEED_4 -> R.drawable.slice_audio_preview_speed_1_5x
            SPEED_5 -> R.drawable.slice_audio_preview_speed_1_75x
            SPEED_6 -> R.drawable.slice_audio_preview_speed_2x
            else -> R.drawable.slice_audio_preview_speed_1x
        }
    }
}
