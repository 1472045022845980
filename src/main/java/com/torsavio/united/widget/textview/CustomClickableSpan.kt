/*
 * ForegroundColorSpan that colors text and holds an optional no-argument click callback, null
 * until setOnClickListener stores one.
 */
package com.torsavio.united.widget.textview

import android.text.style.ForegroundColorSpan

class CustomClickableSpan(color: Int) : ForegroundColorSpan(color) {

    internal var onClickListener: (() -> Unit)? = null

    fun setOnClickListener(onClickListener: () -> Unit) {
        this.onClickListener = onClickListener
    }
}
