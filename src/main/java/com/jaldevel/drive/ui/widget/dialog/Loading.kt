/*
 * A modal dialog that shows a spinning icon, a text line and an optional cancel button. The
 * rotation animation is loaded once, on first use, and reused on every show. show() starts the
 * rotation once the dialog is visible, and dismiss() stops it before the dialog closes.
 */
package com.jaldevel.drive.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.jaldevel.drive.R
import com.torsavio.united.widget.ViewVisibilityUtils

class Loading constructor(private val ctx: Context, private val showCancel: Boolean) : Dialog(ctx) {

    val animation: Animation by lazy {
        AnimationUtils
            .loadAnimation(
                context,
                R.anim.kit_common_loading_rotate
            ).apply {
                interpolator = LinearInterpolator()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        super.onCreate(savedInstanceState)
        val inflater = ctx.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val v = inflater.inflate(
            R.layout.dialog_loading,
            null
        )
        setContentView(v)
        // The back key cannot close it, so the cancel button is the only way for the user to close
        // it, and only when showCancel is true.
        setCancelable(false)
        if (showCancel) {
            ViewVisibilityUtils.show(findViewById<TextView>(R.id.cancel))
        } else {
            ViewVisibilityUtils.hide(findViewById<TextView>(R.id.cancel))
        }

        // 取消按钮
        findViewById<TextView>(R.id.cancel).setOnClickListener { dismiss() }
    }

    /**
     * Call this after the dialog has been created, because the text view comes from the layout set
     * in onCreate.
     */
    fun setText(text: String) {
        findViewById<TextView>(R.id.loading_text).text = text
    }

    override fun show() {
        // The first show() runs onCreate, so the icon exists by the time the next line looks it
        // up.
        super.show()
        val img = findViewById<ImageView>(R.id.icon)
        img?.startAnimation(animation)
    }

    override fun dismiss() {
        val img = findViewById<ImageView>(R.id.icon)
        img?.clearAnimation()
        super.dismiss()
    }
}
