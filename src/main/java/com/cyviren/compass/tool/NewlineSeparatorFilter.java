/*
 * Input filter that replaces each ASCII or full-width comma or semicolon in newly inserted text
 * with a newline. For example, typing "a,b" yields "a\nb". It returns null when no separator is
 * present, which keeps the insertion as typed. Because each replacement is one character for one,
 * the result keeps the source's length. For a Spanned source, the source's spans are copied onto
 * the result at the same offsets.
 */
package com.cyviren.compass.tool;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import kotlin.collections.ArraysKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NewlineSeparatorFilter implements InputFilter {

    /**
     * Boxed Character values, so that ArraysKt.contains can compare them with the autoboxed char
     * c.
     */
    @NotNull
    private final Character separators[] = {';',',','，','；'};

    /**
     * Replaces every separator character in the inserted text with a line break.
     * Returns null when the inserted text contains no separator.
     */
    @Nullable
    @Override
    public CharSequence filter(@Nullable CharSequence source, int start, int end, @Nullable Spanned dest, int dstart, int dend) {
        CharSequence strCursor = null;

        // A null source yields null, which leaves the edit unchanged.
        if (source == null) {
            return strCursor;
        }
        boolean isValidInput;

        StringBuilder filtered = new StringBuilder(end - start);
        isValidInput = true;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (ArraysKt.contains(separators, c)) {
                filtered.append('\n');
                // The flag becomes false once any separator has been replaced, and that is what
                // triggers returning a new sequence.
                isValidInput = false;
            } else {
                filtered.append(c);
            }
        }
        if (!isValidInput) {
            if (source instanceof Spanned) {
                SpannableString spannableString = new SpannableString(filtered);
                // Copies spans from source range start..end to offset 0 of the result. This works
                // because both have the same length.
                TextUtils.copySpansFrom((Spanned) source,
                        start,
                        end,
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
