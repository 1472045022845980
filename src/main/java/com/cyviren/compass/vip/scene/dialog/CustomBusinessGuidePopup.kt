/*
 * Shows a full-width popup with a transparent background, built from an inflated layout with an
 * icon, a close button and a text line, and optionally closes itself after delayTime milliseconds.
 * The constructor inflates and wires the views, applayNormalStyle fills in the text, and each show
 * call then posts the timed dismiss. Every dismiss, whether from the close button, the timer or a
 * caller, clears any timer still pending on the handler.
 */
package com.cyviren.compass.vip.scene.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag

@Tag("CustomBusinessPopup")
class CustomBusinessGuidePopup(
    context: Context,
    private val delayTime: Long = 0L
) : PopupWindow(context) {

    private var ivIcon: ImageView? = null
    private var ivClose: ImageView? = null
    private var tvContent: TextView? = null
    private var handler: Handler? = null

    init {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.vip_layout_custom_toast, null)
        contentView.let { view ->
            setContentView(view)
        }
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        initView(contentView)
        // Auto-dismiss is only scheduled when a positive delay was given
        if (delayTime > 0) handler = Handler(Looper.getMainLooper())
    }

    private fun initView(view: View) {
        ivIcon = view.findViewById(R.id.iv_icon)
        ivClose = view.findViewById(R.id.iv_close)
        ivClose?.setOnClickListener { dismiss() }
        tvContent = view.findViewById(R.id.tv_content)
    }

    /**
     * Posts a dismiss delayTime ms after each show. With delayTime 0 the handler is null, so
     * nothing is posted and the popup stays until it is dismissed. The isShowing check leaves an
     * already closed popup alone.
     */
    private fun sendDelayDismiss() {
        handler?.postDelayed({
            if (isShowing) {
                dismiss()
            }
        }, delayTime)
    }

    fun applayNormalStyle(content: CharSequence?) {
        ivIcon?.visibility = View.VISIBLE
        ivClose?.visibility = View.VISIBLE
        tvContent?.visibility = View.VISIBLE
        // A null content shows empty text rather than keeping the previous text.
        tvContent?.text = content ?: ""
    }

    override fun dismiss() {
        super.dismiss()
        // Clearing all callbacks after closing stops an earlier timer from closing a later showing
        // of the same popup.
        handler?.removeCallbacksAndMessages(null)
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        sendDelayDismiss()
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        sendDelayDismiss()
    }
}
