/*
 * Colors, in one fixed app color, every character of the receiver that equals any character of the
 * search text, case-sensitively, and returns a spannable copy. Matching is per character, not by
 * substring, and highlightKeyword simply delegates here.
 */
package com.cyviren.compass.shareresource.util

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication

/**
 * 高亮搜索关键字
 */
fun String.highlight(highlightText: String): SpannableStringBuilder {
    val fontColor =
        ContextCompat.getColor(BaseShellApplication.getInstance(), R.color.color_0bafe5)
    val spannableStringBuilder = SpannableStringBuilder(this)
    // Each character is matched on its own. For example, "banana".highlight("an") colors indices
    // 1, 3 and 5 for 'a' and 2 and 4 for 'n'. An empty search text adds no spans, and a repeated
    // search character stacks duplicate spans on the same positions.
    val chars: CharArray = highlightText.toCharArray()
    for (char in chars) {
        val indices = this.toCharArray()
            .mapIndexed { index, c -> index.takeIf { c.equals(char, ignoreCase = false) } }
            .filterNotNull()
            .filter { it >= 0 }
        for (index in indices) {
            spannableStringBuilder.setSpan(
                ForegroundColorSpan(fontColor),
                index,
                if (index + 1 > this.length) this.length else (index + 1),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }
    return spannableStringBuilder
}

/** The same highlighting, under the name the cloud-file search results call it by. */
fun String.highlightKeyword(keyword: String): SpannableStringBuilder = highlight(keyword)
