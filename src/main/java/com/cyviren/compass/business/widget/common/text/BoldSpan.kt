/*
 * Character style that draws covered text in the platform's default bold typeface, replacing the
 * paint's typeface.
 */
package com.cyviren.compass.business.widget.common.text

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.CharacterStyle

class BoldSpan : CharacterStyle() {

    override fun updateDrawState(tp: TextPaint) {
        tp.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    }
}
