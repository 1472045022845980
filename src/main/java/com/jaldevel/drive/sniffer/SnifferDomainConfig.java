package com.jaldevel.drive.sniffer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.jetbrains.annotations.NotNull;

public final class SnifferDomainConfig {

    /**
     * The hosts on which nothing is sniffed. Any parse failure gives an empty array, so callers
     * never see an exception or null.
     */
    @NotNull
    public static final String[] loadBlockedDomains() {
        try {
            String[] domains = new Gson().fromJson("[\"youtube.com\", \"tiktok.com\"," +
                    "\"facebook.com\",\"instagram.com\", \"twitter.com\"]", new TypeToken<String[]>() {
            }.getType());
            return domains != null ? domains : new String[0];
        } catch (RuntimeException e) {
            return new String[0];
        }
    }
}
