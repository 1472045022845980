/*
 * Shows a looping loading icon with an optional caption, both settable from XML through lv_icon
 * and lv_text. The icon's animation starts in init, restarts on each attach and is cleared on
 * detach. start can also be called directly. Setting a new icon at runtime restarts the animation,
 * and setting text reveals the caption.
 */
package com.torsavio.united.widget.progress

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.ViewUtils
import com.renbevo.app.R as StyleableR

@Tag("LoadingView")
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val imageView: ImageView
    private val text: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_view_loading, this)
        val typedArray = context.obtainStyledAttributes(attrs, StyleableR.styleable.LoadingView)
        val contentText = typedArray.getText(StyleableR.styleable.LoadingView_lv_text)
        val loadingDrawableRes = typedArray.getResourceId(StyleableR.styleable.LoadingView_lv_icon, R.drawable.widget_normal_loading)
        typedArray.recycle()

        imageView = findViewById(R.id.animation_loading)
        imageView.setImageResource(loadingDrawableRes)
        start()

        text = findViewById(R.id.loading_info_text)
        if (contentText != null) {
            text.setText(contentText)
        }
        // A null or empty lv_text leaves the caption hidden, while any non-empty text shows it.
        ViewUtils.setVisible(text, contentText?.isEmpty() == false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        "attach".d()
        start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        "detach".d()
        stop()
    }

    fun setAnimateResId(resId: Int) {
        imageView.setImageResource(resId)
        start()
    }

    fun setText(resId: Int) {
        text.text = context.resources.getString(resId)
        // Either setText overload reveals the caption even when the XML left it hidden.
        ViewUtils.show(text)
    }

    fun setText(str: String) {
        text.text = str
        ViewUtils.show(text)
    }

    fun start() {
        // Each call loads a fresh animation, and startAnimation replaces any running one, so calls
        // from init, attach and setAnimateResId restart it instead of stacking.
        val animation = AnimationUtils.loadAnimation(context, R.anim.widget_refresh_loading)
        val lin = LinearInterpolator()
        animation.interpolator = lin
        imageView.startAnimation(animation)
    }

    fun stop() {
        imageView.clearAnimation()
    }
}
