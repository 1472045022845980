/*
 * Precompiled Kotlin regexes for finding an HTML title element and a self-closing
 * apple-mobile-web-app-title meta tag, and for cutting the surrounding markup away from their
 * text.
 */
package com.cyviren.compass.home.util;

import kotlin.text.Regex;

import org.jetbrains.annotations.NotNull;

public final class TitleRegexes {
    /**
     * '.' does not cross line breaks, so a title split over lines is not matched, and the greedy
     * '.*' joins two titles on one line into a single match.
     */
    @NotNull
    private static final Regex titleBlock = new Regex("<(\\s+)?title[^>]*>.*</(\\s+)?title(\\s+)?>");

    /**
     * Anchored at the start and end of the input respectively, these match only a tag at the very
     * edge of the text, such as the ends of a titleBlock match.
     */
    @NotNull
    private static final Regex titleOpenTag = new Regex("^<(\\s+)?title[^>]*>");

    @NotNull
    private static final Regex titleCloseTag = new Regex("</(\\s+)?title(\\s+)?>$");

    @NotNull
    private static final Regex appleTitleMeta = new Regex(
            "<(\\s+)?meta\\s+[^<>]*name(\\s+)?=(\\s+)?\\\"apple-mobile-web-app-title\\\"[^<>]*/>");

    @NotNull
    private static final Regex metaContent = new Regex(
            "<(\\s+)?meta\\s+[^<>]*content(\\s+)?=(\\s+)?\\\"");

    /**
     * Matches from a quote followed by whitespace through the end of the text, provided no
     * content=" appears ahead and the text ends in />; for Foo" /> it matches " />.
     */
    @NotNull
    private static final Regex contentAttrLookahead = new Regex(
            "(?!.*content(\\s+)?=(\\s+)?\\\")(?=\\\"\\s+.*/>$).*");

    public static final Regex getContentAttrLookahead() {
        return contentAttrLookahead;
    }

    public static final Regex getAppleTitleMeta() {
        return appleTitleMeta;
    }

    public static final Regex getMetaContent() {
        return metaContent;
    }

    public static final Regex getTitleCloseTag() {
        return titleCloseTag;
    }

    public static final Regex getTitleBlock() {
        return titleBlock;
    }

    public static final Regex getTitleOpenTag() {
        return titleOpenTag;
    }
}
