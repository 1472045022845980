/*
 * Maps one script file name to the URL it is fetched from; the URL is read once, when the class is
 * initialized.
 */
package com.jaldevel.drive.sniffer.js;

import com.jaldevel.drive.sniffer.domain.job.server.ServerKt;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

public final class SnifferScriptConfig {

    @NotNull
    private static final Map<String, String> scripts = MapsKt.mapOf(
            TuplesKt.to("noads.min.js", ServerKt.getNoAdsScriptUrl())
    );

    public static final Map<String, String> getScripts() {
        return scripts;
    }
}
