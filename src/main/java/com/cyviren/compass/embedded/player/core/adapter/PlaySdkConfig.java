/*
 * Holds player SDK settings as static fields behind one shared instance. The core type starts as
 * VAST_PLAYER and is read through its getter, and toString joins the stored path, key and version
 * strings into one comma-separated line.
 */
package com.cyviren.compass.embedded.player.core.adapter;

import com.torsavio.kotlin.extension.Tag;
import com.cyviren.compass.embedded.player.core.CoreType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Tag("PlaySDK")
public final class PlaySdkConfig {
    @Nullable
    private static String soPath = "";
    @Nullable
    private static String soCorePath = "";
    @Nullable
    private static String accessKey = "";
    @Nullable
    private static String version = "";
    @NotNull
    public static final PlaySdkConfig INSTANCE = new PlaySdkConfig();
    @NotNull
    private static CoreType coreType = CoreType.VAST_PLAYER;

    private PlaySdkConfig() {
    }

    @NotNull
    public final CoreType getCoreType() {
        return coreType;
    }

    @Override
    @NotNull
    public String toString() {
        // A field that holds null prints as "null" here, because string concatenation turns null
        // into that text.
        return "soPath:" + soPath + ",soCorePath:" + soCorePath + ",ak:" + accessKey + ",version:" + version + ",ua:" + version;
    }
}
