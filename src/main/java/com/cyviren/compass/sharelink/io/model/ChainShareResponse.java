/*
 * Holds the share details the server returns for a chain share link. Gson fills the fields from
 * the SerializedName keys, and the class adds an errno check and a one-line log form.
 * GetChainShareInfoJob copies the shareid, uk, ctime, fcount, expiredtype and share_username
 * values into its result bundle and uses the errno check to choose its result code.
 */
package com.cyviren.compass.sharelink.io.model;

import android.annotation.SuppressLint;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

/**
 * Suppresses Android lint's ParcelCreator check for this subclass.
 */
@SuppressLint("ParcelCreator")
public class ChainShareResponse extends Response {

    @SuppressWarnings("CanBeFinal")
    @SerializedName("dir")
    public String dir;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("share_username")
    public String userName;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("expiredtype")
    public long expiredType;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("shareid")
    public String shareId;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("ctime")
    public long cTime;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("fcount")
    public int fileCount;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("fid")
    public String fid;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("longurl")
    public String longUrl;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("prod_type")
    public String prodType;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("page")
    public int page;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("root")
    public int root;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("uk")
    public String uk;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("type")
    public int type;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("third")
    public int third;

    /**
     * True only when the errno from the base response equals -9. GetChainShareInfoJob then sends
     * result code 2 with the share fields still filled in.
     */
    public boolean isExtractionCodeErr() {
        return getErrorNo() == -9;
    }

    @Override
    public String toString() {
        // Lists only some fields for logging; longurl, fid, page, root, type and third are left
        // out.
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
