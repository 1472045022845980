/*
 * Shows a full-width guide popup with an icon, a close button and text, and can dismiss itself
 * after a delay. The constructor inflates the layout and caches the child views. A main-thread
 * Handler is created only when delayTime is positive. Each show call posts a delayed dismiss on
 * that handler, and dismiss clears any pending post, so closing early leaves no stale callback
 * behind.
 */
package com.jaldevel.drive.vip.scene.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.torsavio.kotlin.extension.Tag

@Tag("CustomBusinessPopup")
class CustomBusinessGuidePopup(
    context: Context,
    private val delayTime: Long = 0
) : PopupWindow(context) {

    private var ivIcon: ImageView? = null
    private var ivClose: ImageView? = null
    private var tvContent: TextView? = null
    private var handler: Handler? = null

    init {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.biz_guide_custom_popup_layout, null)
        setContentView(contentView)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // 设置背景
        setBackgroundDrawable(ColorDrawable(0))
        initView(contentView)
        // With a delayTime of zero or less, handler stays null, so sendDelayDismiss does nothing
        // and the popup stays open until it is closed.
        if (delayTime > 0) {
            handler = Handler(Looper.getMainLooper())
        }
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        sendDelayDismiss()
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        sendDelayDismiss()
    }

    override fun dismiss() {
        super.dismiss()
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Example: a delayTime of 3000 posts a dismiss 3 seconds after showing; the isShowing check
     * covers a popup that is already closed.
     */
    private fun sendDelayDismiss() {
        handler?.postDelayed({
            if (isShowing) {
                dismiss()
            }
        }, delayTime)
    }

    private fun initView(contentView: View) {
        ivIcon = contentView.findViewById(R.id.ivIcon)
        ivClose = contentView.findViewById(R.id.ivClose)
        ivClose?.setOnClickListener {
            dismiss()
        }
        tvContent = contentView.findViewById(R.id.tvContent)
    }

    /**
     * Makes the icon, close button and text visible; null content becomes empty text.
     */
    fun applayNormalStyle(content: CharSequence?) {
        ivIcon?.visibility = View.VISIBLE
        ivClose?.visibility = View.VISIBLE
        tvContent?.visibility = View.VISIBLE
        tvContent?.text = content ?: ""
    }
}
