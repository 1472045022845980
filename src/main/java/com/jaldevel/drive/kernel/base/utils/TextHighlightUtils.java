package com.jaldevel.drive.kernel.base.utils;

import android.text.SpannableStringBuilder;

import com.jaldevel.drive.kernel.system.ClipboardUtils;

/**
 * Colours the first occurrence of each keyword in a text (not bold).
 */
public final class TextHighlightUtils {

    private TextHighlightUtils() {
    }

    public static SpannableStringBuilder highlight(CharSequence source, int color, boolean ignoreCase,
                                                   String... keywords) {
        return ClipboardUtils.highlight(source, color, ignoreCase, false, keywords);
    }
}
