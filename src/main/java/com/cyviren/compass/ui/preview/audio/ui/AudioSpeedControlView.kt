/*
 * A playback-speed picker with six fixed speeds from 0.75x to 2x, each shown as a button with a
 * dot indicator. init adapts the look to VIP status and wires each tap area to selectSpeed plus an
 * analytics event. It then restores the last stored speed from PlaySpeedPrefs. selectSpeed marks
 * the new button and dot selected, unselects the ones it last recorded, and reports the speed to
 * onSelectedListener. For non-VIP users, any speed other than 1.0x opens the purchase guide
 * instead.
 */
package com.cyviren.compass.ui.preview.audio.ui

import android.annotation.SuppressLint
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
import com.valnetec.drive.R
import com.torsavio.united.widget.gone
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.preview.audio.player.helper.PlaySpeedPrefs
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.ui.BusinessGuideActivity
import com.cyviren.compass.vip.ui.VipWebActivity

class AudioSpeedControlView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {


    /**
     * Called only after a speed is applied, never for the VIP redirect or a repeat choice. The
     * speed restored in init is chosen before any caller can assign this, so it is not reported
     * here.
     */
    var onSelectedListener: ((speed: Float) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_audio_speed_control, this, true)
        // VIP users get the VIP drawables for the 1.0x label and dot and lose the bottom guide;
        // others get the guide text painted with a horizontal gradient.
        if (VipInfoManager.isVip()) {
            findViewById<TextView>(R.id.tv_bottom_vip_guide).gone()
            findViewById<ImageView>(R.id.tv_speed_2).setImageResource(R.drawable.selector_audio_speed_tv_vip_2)
            findViewById<ImageView>(R.id.view_dot_2).setImageResource(R.drawable.selector_audio_speed_dot_vip)
            findViewById<ConstraintLayout>(R.id.cs_root).setBackgroundResource(R.drawable.bg_353435_radius_12)
        } else {
            val name = context.getString(R.string.vip_audio_speed_guide)
            // The gradient runs from x 0 to the guide string's width, measured with the TextView's
            // own paint so it matches the font size; CLAMP holds the end color past that width.
            val linearGradient = LinearGradient(
                0f, 0f,
                findViewById<TextView>(R.id.tv_bottom_vip_guide).paint.measureText(name),
                0f,
                context.resources.getColor(R.color.color_ffeccc),
                context.resources.getColor(R.color.color_ffd080),
                Shader.TileMode.CLAMP
            )
            findViewById<TextView>(R.id.tv_bottom_vip_guide).paint.shader = linearGradient
            // Redraws the text so the new shader shows.
            findViewById<TextView>(R.id.tv_bottom_vip_guide).invalidate()
        }

        // Each tap area calls selectSpeed first and then logs the speed as text, e.g. "0.75" for
        // SPEED_1. The event is logged even when selectSpeed redirects to the VIP guide.
        findViewById<View>(R.id.view_hot_click_speed_1).setOnClickListener {
            selectSpeed(SPEED_1)
            StatisticsLogForMutilFields.getInstance().logEvent(
                "click_audio_speed_pv",
                SPEED_1.toString()
            )
        }
        findViewById<View>(R.id.view_hot_click_speed_2).setOnClickListener {
            selectSpeed(SPEED_2)
            StatisticsLogForMutilFields.getInstance().logEvent(
                "click_audio_speed_pv",
                SPEED_2.toString()
            )
        }
        findViewById<View>(R.id.view_hot_click_speed_3).setOnClickListener {
            selectSpeed(SPEED_3)
            StatisticsLogForMutilFields.getInstance().logEvent(
                "click_audio_speed_pv",
                SPEED_3.toString()
            )
        }
        findViewById<View>(R.id.view_hot_click_speed_4).setOnClickListener {
            selectSpeed(SPEED_4)
            StatisticsLogForMutilFields.getInstance().logEvent(
                "click_audio_speed_pv",
                SPEED_4.toString()
            )
        }
        findViewById<View>(R.id.view_hot_click_speed_5).setOnClickListener {
            selectSpeed(SPEED_5)
            StatisticsLogForMutilFields.getInstance().logEvent(
                "click_audio_speed_pv",
                SPEED_5.toString()
            )
        }
        findViewById<View>(R.id.view_hot_click_speed_6).setOnClickListener {
            selectSpeed(SPEED_6)
            StatisticsLogForMutilFields.getInstance().logEvent(
                "click_audio_speed_pv",
                SPEED_6.toString()
            )
        }
        findViewById<TextView>(R.id.tv_bottom_vip_guide).setOnClickListener {
            // Opens VipWebActivity and then reports the tap.
            context.startActivity(VipWebActivity.buildIntent(this.context, 19))
            StatisticsReporter.reportEvent("click_audio_speed_bottom_vip_guide")
        }
        // Restores the stored speed; for a non-VIP user whose stored speed is not 1.0x, this opens
        // the purchase guide during construction and selects no button.
        selectSpeed(PlaySpeedPrefs.getLastSpeed())
    }

    private var lastSelectedBtnView: View? = null

    /**
     * Looks up the button before the VIP check. Unknown speeds fall back to the 1.0x views but are
     * still passed unchanged to the listener: for a VIP user, 3.0f selects the 1.0x button and
     * reports 3.0.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun selectSpeed(speed: Float) {
        val newSelectBtnView = findViewBySpeed(speed)
        // Speeds other than the default are VIP-only; non-VIP users get the purchase guide instead
        if (speed != SPEED_DEFAULT && !VipInfoManager.isVip()) {
            vipGuide()
            return
        }
        // Choosing the current button again returns early, so the listener is not called twice for
        // the same speed.
        if (newSelectBtnView == lastSelectedBtnView) {
            return
        }
        newSelectBtnView.isSelected = true
        lastSelectedBtnView?.isSelected = false
        lastSelectedBtnView = newSelectBtnView
        val newSelectDotView = findDotViewBySpeed(speed)
        newSelectDotView.isSelected = true
        // Each dot whose selected state changed requests layout; the old one only if one was
        // recorded.
        newSelectDotView.requestLayout()
        lastSelectedDotView?.isSelected = false
        lastSelectedDotView?.requestLayout()
        lastSelectedDotView = newSelectDotView
        onSelectedListener?.invoke(speed)
    }

    private var lastSelectedDotView: View? = null

    /**
     * when compares Floats with ==, so only the exact constants match; 1.2f falls through to the
     * 1.0x button.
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

    /**
     * Uses the same mapping and fallback as findViewBySpeed, so the button and dot for a speed
     * always agree.
     */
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

    private fun vipGuide() {
        BusinessGuideActivity.startSceneGuide(context, from = 10023)
    }

    /**
     * Maps a speed to its label drawable with the same fallback; unknown values get the 1.0x
     * label.
     */
    fun getSpeedImage(speed: Float): Int {
        return when (speed) {
            SPEED_1 -> R.drawable.ic_audio_speed_txt_1
            SPEED_2 -> R.drawable.ic_audio_speed_txt_2
            SPEED_3 -> R.drawable.ic_audio_speed_txt_3
            SPEED_4 -> R.drawable.ic_audio_speed_txt_4
            SPEED_5 -> R.drawable.ic_audio_speed_txt_5
            SPEED_6 -> R.drawable.ic_audio_speed_txt_6
            else -> R.drawable.ic_audio_speed_txt_2
        }
    }

    /**
     * SPEED_DEFAULT is the only speed that selectSpeed lets non-VIP users apply.
     */
    companion object {
        const val SPEED_1 = 0.75f
        const val SPEED_2 = 1.0f
        const val SPEED_3 = 1.25f
        const val SPEED_4 = 1.5f
        const val SPEED_5 = 1.75f
        const val SPEED_6 = 2.00f
        const val SPEED_DEFAULT = SPEED_2
    }
}
