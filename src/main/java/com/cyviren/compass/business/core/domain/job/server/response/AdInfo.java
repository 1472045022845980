/*
 * Holds one advertisement entry that Gson fills from JSON through the SerializedName keys, on top
 * of the node key and name inherited from NodeInfo. Boxed fields read back as null when their key
 * is missing from the JSON, while the primitive id reads back as 0.
 */
package com.cyviren.compass.business.core.domain.job.server.response;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class AdInfo extends NodeInfo {

    /**
     * Primitive, so a payload without "id" gives 0 rather than null.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("ad_type")
    @Nullable
    private String adType;

    /**
     * These two keys are camelCase while the others are snake_case, so each JSON string must be
     * kept exactly as written.
     */
    @SerializedName("imageUrl")
    @Nullable
    private String imageUrl;

    @SerializedName("jumpUrl")
    @Nullable
    private String jumpUrl;

    @SerializedName("ad_action_type")
    @Nullable
    private Integer adActionType;

    @SerializedName("app_store_url")
    @Nullable
    private String appStoreUrl;

    @SerializedName("ad_level")
    @Nullable
    private Integer adLevel;

    @SerializedName("count_down_second")
    @Nullable
    private Integer countDownSecond;

    public final int getId() {
        return this.id;
    }

    @Nullable
    public final String getImageUrl() {
        return this.imageUrl;
    }

    @Nullable
    public final String getJumpUrl() {
        return this.jumpUrl;
    }

    @Nullable
    public final Integer getAdActionType() {
        return this.adActionType;
    }

    @Nullable
    public final String getAppStoreUrl() {
        return this.appStoreUrl;
    }

    @Nullable
    public final Integer getAdLevel() {
        return this.adLevel;
    }

    @Nullable
    public final Integer getCountDownSecond() {
        return this.countDownSecond;
    }
}
