/*
 * Inflates the bottom guide layout into this frame and wires three views. The submit button runs
 * the inherited buy callback and then opens VipWebActivity for the `from` value. The close icon
 * runs the inherited cancel callback.
 */
package com.cyviren.compass.vip.scene.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.vip.text.TextGradient
import com.cyviren.compass.vip.ui.VipWebActivity

@Tag("BottomBusinessGuideView")
class BottomBusinessGuideView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = -1,
) : IBottomBusinessGuideView(context, attrs, defStyle) {

    /**
     * Passed to VipWebActivity.getIntent when submit is clicked; it stays 8 unless the
     * two-argument constructor sets it.
     */
    var from: Int = 8

    val closeView: ImageView

    val contentView: TextView

    val submitView: TextView

    /**
     * The init block runs first through the primary constructor, but submit reads from only when
     * clicked, so this later assignment still takes effect.
     */
    constructor(context: Context, from: Int) : this(context, null, -1) {
        this.from = from
    }

    init {
        val rootView =
            LayoutInflater.from(context)
                .inflate(R.layout.vip_layout_bottom_guide, this, true)
        closeView = rootView.findViewById(R.id.iv_close)
        contentView = rootView.findViewById(R.id.tv_content)
        submitView = rootView.findViewById(R.id.tv_submit)
        initView(rootView)
    }

    fun initView(rootView: View) {
        val text =
            rootView.context.getString(R.string.buy_now)
        TextGradient.applyGradientText(findViewById<TextView>(R.id.tv_submit), text)
        // Setting a listener makes the root clickable, so taps on the panel's background are
        // consumed instead of reaching views behind it.
        rootView.setOnClickListener {
            // 不做处理
        }
        submitView.setOnClickListener {
            clickBuyListener.invoke()

            context.startActivity(VipWebActivity.getIntent(context, from))
        }
        closeView.setOnClickListener {
            clickCancelListener.invoke()
        }
    }
}
