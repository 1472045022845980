/*
 * Inflates a bottom guide layout into this view and wires up its controls. Tapping the submit
 * button runs the inherited buy callback and then opens VipWebActivity with `from`. Tapping the
 * close icon runs the cancel callback. The two-argument constructor sets `from` only after the
 * listeners are attached, which works because the click handler reads `from` when tapped.
 */
package com.jaldevel.drive.vip.scene.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jaldevel.drive.vip.R
import com.jaldevel.drive.vip.ui.VipWebActivity
import com.jaldevel.drive.vip.util.setLightThemeTextWithUpgrade
import com.torsavio.kotlin.extension.Tag

@Tag("BottomBusinessGuideView")
class BottomBusinessGuideView : IBottomBusinessGuideView {
    /**
     * Stays 8 unless the two-argument constructor replaces it.
     */
    var from: Int = 8

    val submitView: TextView

    val contentView: TextView

    val closeView: ImageView

    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = -1
    ) : super(context, attrs, defStyle) {
        val view = LayoutInflater.from(context).inflate(
            com.jaldevel.drive.vip.R.layout.vip_business_guide_view_bottom, this, true
        )
        closeView = view.findViewById(R.id.iv_close)
        contentView = view.findViewById(R.id.tv_content)
        submitView = view.findViewById(R.id.tv_submit)
        // Must run after the three view fields are assigned, because it attaches listeners to
        // submitView and closeView.
        initView(view)
    }

    constructor(context: Context, from: Int) : this(context) {
        this.from = from
    }

    fun initView(rootView: View) {
        // submit button text
        val content = rootView.context.getString(R.string.buy_now)
        // Looks up tv_submit again; this is the same view held in submitView.
        findViewById<TextView>(R.id.tv_submit).setLightThemeTextWithUpgrade(content)
        // The empty listener makes the root consume taps, so they do not fall through to views
        // underneath.
        rootView.setOnClickListener {
            // consume clicks on the background
        }

        // submit view
        submitView.setOnClickListener {
            clickBuyListener.invoke()
            // The buy callback runs before the web activity starts.
            context.startActivity(VipWebActivity.getStartIntent(context, from))
        }

        closeView.setOnClickListener {
            clickCancelListener.invoke()
        }

    }

}
