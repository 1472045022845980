/*
 * Input filter that removes ASCII spaces from newly inserted text. For example, inserting "a b c"
 * yields "abc". It returns null when there is no space, which keeps the insertion as typed. If the
 * insertion is all spaces, an empty result is returned and nothing is inserted. For a Spanned
 * source, spans are copied onto the shorter result.
 */
package com.cyviren.compass.tool;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import org.jetbrains.annotations.Nullable;

public final class SpaceStripFilter implements InputFilter {

    /**
     * Removes every space from the inserted text.
     * Returns null when the inserted text contains no space.
     */
    @Nullable
    @Override
    public CharSequence filter(@Nullable CharSequence source, int start, int end, @Nullable Spanned dest, int dstart, int dend) {
        CharSequence strCursor = null;

        if (source == null) {
            return strCursor;
        }
        boolean isValidInput;

        // The capacity is the inserted length, which is an upper bound because characters are only
        // dropped.
        StringBuilder filtered = new StringBuilder(end - start);
        isValidInput = true;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c != ' ') {
                filtered.append(c);
            } else {
                // Other whitespace, such as tabs or full-width spaces, passes through. Only ' '
                // sets the flag.
                isValidInput = false;
            }
        }
        if (!isValidInput) {
            if (source instanceof Spanned) {
                SpannableString spannableString = new SpannableString(filtered);
                // The copied span range is start to start plus the filtered length. For example,
                // "a b" at 0..3 becomes "ab", so spans are copied from source 0..2.
                TextUtils.copySpansFrom((Spanned) source,
                        start,
                        start + spannableString.length(),
                        null,
                        spannableString,
                        0);
                strCursor = spannableString;
            } else {
                strCursor = filtered;
            }
        }
        return strCursor;
    }
}
