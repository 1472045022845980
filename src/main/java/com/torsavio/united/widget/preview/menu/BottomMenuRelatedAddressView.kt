/*
 * A row that shows an address with an optional go-to icon. updateAddress hides the row for an
 * empty string; otherwise it shows the row and sets its text, and the callback decides the icon
 * and the click action.
 */
package com.torsavio.united.widget.preview.menu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valnetec.drive.R
import com.torsavio.united.widget.ViewUtils

class BottomMenuRelatedAddressView : ConstraintLayout {
    private val clAddress: ConstraintLayout
    private val tvAddress: TextView
    private val ivGotoAddress: ImageView

    constructor(context: Context) : this(context, null)
    /**
     * Inflating with this as the root attaches the layout's views to this ConstraintLayout, which
     * is why findViewById on the result finds them.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context!!, attrs) {
        val mRootView = LayoutInflater.from(context).inflate(R.layout.widget_view_bottom_menu_related_address, this)
        clAddress = mRootView.findViewById(R.id.cl_address)
        tvAddress = mRootView.findViewById(R.id.tv_address)
        ivGotoAddress = mRootView.findViewById(R.id.iv_goto_address)
    }

    fun updateAddress(address: String, addressClick: (() -> Unit)? = null) {
        if (address.isEmpty()) {
            if (clAddress.visibility == GONE) return
            ViewUtils.gone(clAddress)
            return
        }
        if (clAddress.visibility == VISIBLE) {
            return
        }
        ViewUtils.visible(clAddress)
        tvAddress.text = address
        // Without a callback the arrow icon is hidden and any earlier listener is cleared, so
        // tapping the row does nothing.
        if (addressClick == null) {
            ViewUtils.gone(ivGotoAddress)
            clAddress.setOnClickListener(null)
        } else {
            ViewUtils.visible(ivGotoAddress)
            clAddress.setOnClickListener { addressClick.invoke() }
        }
    }
}
