/*
 * Shares one compiled Kotlin Regex that matches a single whitespace character; \t, \n and \r are
 * already covered by \s.
 */
package com.cyviren.compass.shareresource.ui;

import kotlin.text.Regex;

import org.jetbrains.annotations.NotNull;

public final class ShareWhitespaceRegex {
    @NotNull
    private static final Regex pattern = new Regex("[\\s\\t\\n\\r]");

    public static final Regex getPattern() {
        return pattern;
    }
}
