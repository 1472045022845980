/*
 * Reports the field's weighted input length to the listener on every text change. The before and
 * after callbacks only log, and only when logging is enabled.
 */
package com.torsavio.united.widget

import android.text.Editable
import android.text.TextWatcher
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.d

class LengthChangeWatcher(private val listener: (length: Int) -> Unit, private val editText: LengthLimitedEditText) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        if (Logger.enable) {
            d("afterTextChanged")
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        if (Logger.enable) {
            d("beforeTextChanged")
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Measures the field's whole current text rather than s, so the listener always gets the
        // full weighted length after the change.
        listener.invoke(editText.getInputLength(editText.text))
    }
}
