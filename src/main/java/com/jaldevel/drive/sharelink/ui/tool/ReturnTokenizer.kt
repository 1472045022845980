/*
 * Splits MultiAutoCompleteTextView text into tokens that are whole lines, so each completion
 * replaces the line under the cursor and ends with a newline.
 */
package com.jaldevel.drive.sharelink.ui.tool

import android.widget.MultiAutoCompleteTextView

class ReturnTokenizer : MultiAutoCompleteTextView.Tokenizer {
    override fun findTokenStart(text: CharSequence, cursor: Int): Int {
        var index = cursor
        // For "ab\ncd" with cursor 5, the scan stops at 3, just after the newline.
        while (index > 0 && text[index - 1] != '\n') {
            index--
        }
        return index
    }

    override fun findTokenEnd(text: CharSequence, cursor: Int): Int {
        var index = cursor
        val len = text.length
        while (index < len) {
            if (text[index] == '\n') {
                return index
            } else {
                index++
            }
        }
        return len
    }

    override fun terminateToken(text: CharSequence): CharSequence {
        return text.toString() + "\n"
    }

}
