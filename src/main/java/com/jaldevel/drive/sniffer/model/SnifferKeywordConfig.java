/*
 * Holds a single Regex, compiled once when the class loads, whose pattern is ten alternative
 * keywords joined by |.
 */
package com.jaldevel.drive.sniffer.model;

import kotlin.text.Regex;

import org.jetbrains.annotations.NotNull;

public final class SnifferKeywordConfig {

    @NotNull
    private static final Regex blockedKeywords = new Regex("google|baidu|bing|faceBook|tiktok|instagram|twitter|youtube|whatsapp|bilibili");

    public static final Regex getBlockedKeywords() {
        return blockedKeywords;
    }
}
