/*
 * A modal loading dialog on a transparent window whose icon spins while it is shown. The cancel
 * text is shown or hidden by showCancel and closes the dialog when tapped. show starts the spin
 * and dismiss stops it before closing.
 */
package com.cyviren.compass.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.valnetec.drive.R
import com.torsavio.united.widget.ViewUtils

class Loading(private val ctx: Context, private val showCancel: Boolean): Dialog(ctx) {

    /**
     * Loaded once on first access and reused every time the dialog is shown again.
     */
    val animation: Animation by lazy {
        val clockwiseRotate = AnimationUtils.loadAnimation(context, R.anim.clockwise_rotate_animation)
        // 匀速转动
        clockwiseRotate.interpolator = LinearInterpolator()
        clockwiseRotate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        super.onCreate(savedInstanceState)
        val inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        setContentView(inflater.inflate(R.layout.dialog_loading, null))
        // The back key and outside touches leave it open, so only the cancel text or a dismiss
        // call closes it.
        setCancelable(false)
        if (showCancel) {
            ViewUtils.show(findViewById<TextView>(R.id.cancel))
        } else {
            ViewUtils.hide(findViewById<TextView>(R.id.cancel))
        }
        findViewById<TextView>(R.id.cancel).also {
            it.setOnClickListener {
                dismiss()
            }
        }
    }

    override fun show() {
        // This must come first: the base show runs onCreate on the first display, and only after
        // that does the icon view exist to be found.
        super.show()
        val icon = findViewById<ImageView>(R.id.icon)
        icon?.startAnimation(animation)
    }

    override fun dismiss() {
        val icon = findViewById<ImageView>(R.id.icon)
        icon?.clearAnimation()
        super.dismiss()
    }

    /**
     * This needs the inflated layout, so call it after show.
     */
    fun setText(text: String) {
        findViewById<TextView>(R.id.tv_loading).also {
            it.text = text
        }
    }
}
