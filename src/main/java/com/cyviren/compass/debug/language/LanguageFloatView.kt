/*
 * Supplies the floating debug view's content by inflating the language switch layout with no
 * parent, leaving sizing to the float container.
 */
package com.cyviren.compass.debug.language

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.valnetec.drive.R
import com.cyviren.compass.ui.floatview.FloatView

class LanguageFloatView(context: Context) : FloatView(context) {
    override fun initView(context: Context?): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.debug_language_float_view, null)

    }
}
