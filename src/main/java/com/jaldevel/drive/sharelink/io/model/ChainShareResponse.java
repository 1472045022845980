/*
 * Holds the parsed result of a share-transfer request. Gson fills the public fields from the JSON
 * keys named in their annotations, and the error number inherited from Response drives both the
 * extraction-code check and the log string.
 */
package com.jaldevel.drive.sharelink.io.model;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

/**
 * 此类用于记录转存请求网络结果
 */
public class ChainShareResponse extends Response {

    /**
     * Each field is matched by the key in its annotation, so a Java field can be renamed without
     * changing parsing, while changing the key string stops that field from being filled.
     */
    @SerializedName("ctime")
    public long cTime;

    @SerializedName("dir")
    public String dir;

    @SerializedName("page")
    public int page;

    @SerializedName("root")
    public int root;

    @SerializedName("shareid")
    public String shareId;

    @SerializedName("third")
    public int third;

    @SerializedName("type")
    public int type;

    @SerializedName("uk")
    public String uk;

    @SerializedName("fcount")
    public int fileCount;

    @SerializedName("expiredtype")
    public long expiredType;

    @SerializedName("prod_type")
    public String prodType;

    @SerializedName("share_username")
    public String userName;

    @SerializedName("fid")
    public String fid;

    @SerializedName("longurl")
    public String longUrl;

    /**
     * 校验分享的提取码是否错误
     */
    public boolean isExtractionCodeErr() {
        // True only when the error number is exactly -9; any other value, including success, gives
        // false.
        return getErrorNo() == -9;
    }

    @Override
    public String toString() {
        // Prints only some fields: page, root, third, type, fid and longUrl are left out.
        return "Response [errno=" + getErrorNo()
                + " shareid=" + shareId
                + " uk=" + uk
                + " ctime" + cTime
                + " fileCount=" + fileCount
                + " expireType=" + expiredType
                + " dir=" + dir
                + " prodType=" + prodType
                + " shareUserName=" + userName;
    }
}
