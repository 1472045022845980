package com.jaldevel.drive.sniffer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import kotlin.Result;
import kotlin.ResultKt;

import org.jetbrains.annotations.NotNull;

public final class SnifferDomainConfig {

    @NotNull
    public static final String[] loadBlockedDomains() {
        Object obj;
        try {
            Result.Companion companion = Result.Companion;
            obj = Result.constructor_impl((String[]) new Gson().fromJson("[\"youtube.com\", \"tiktok.com\"," +
                    "\"facebook.com\",\"instagram.com\", \"twitter.com\"]", new TypeToken<String[]>() {
            }.getType()));
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            obj = Result.constructor_impl(ResultKt.createFailure(th));
        }
        // Any parse failure ends up as an empty array, so callers never see an exception or null.
        if (Result.exceptionOrNull_impl(obj) != null) {
            obj = new String[0];
        }
        return (String[]) obj;
    }
}
