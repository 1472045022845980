/*
 * Holds one app recommendation; Gson maps each field to the JSON key given in its annotation.
 */
package com.cyviren.compass.preview.apprecommend.model;

import com.google.gson.annotations.SerializedName;

public class AppRecommendItem {

    /**
     * JSON "id" fills recommendId, which the repository instead sets from the row's _id.
     */
    @SerializedName("id")
    public long recommendId;
    @SerializedName("title")
    public String title;
    @SerializedName("file_types")
    public String fileTypes;
    @SerializedName("dl_url")
    public String downloadUrl;
    @SerializedName("icon_url")
    public String iconUrl;
    @SerializedName("version_code")
    public int versionCode;
    @SerializedName("version_name")
    public String versionName;
    @SerializedName("pkg_name")
    public String packageName;
    @SerializedName("open_type")
    public int openType;
    @SerializedName("sort")
    public int sort;
}
