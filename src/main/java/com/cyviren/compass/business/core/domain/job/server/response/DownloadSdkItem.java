package com.cyviren.compass.business.core.domain.job.server.response;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * The node of the download SDK area: the SDK's own settings (a JSON string) and two switches, on
 * when 1.
 */
public final class DownloadSdkItem extends NodeInfo {
    @SerializedName("config")
    @Nullable
    private String config;
    @SerializedName("enable_sdk")
    private int enableSdk;
    @SerializedName("enable_backup")
    private int enableBackup;

    @Nullable
    public final String getConfig() {
        return this.config;
    }

    public final int getEnableSdk() {
        return this.enableSdk;
    }

    public final int getEnableBackup() {
        return this.enableBackup;
    }
}
