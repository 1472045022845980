/*
 * Holds the server reply when a share link is created, with its id, links, QR code URL, image
 * type, expiry and a premis flag. Gson fills the fields from the SerializedName keys, and plain
 * getters and setters expose them. Unlike ChainShareResponse, the share id here is a long.
 */
package com.cyviren.compass.sharelink.io.model;

import android.annotation.SuppressLint;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

@SuppressLint("ParcelCreator")
public class ShareResponse extends Response {

    @SerializedName("expiretime")
    private long expiretime;

    @SerializedName("imagetype")
    private int imagetype;

    @SerializedName("link")
    private String link;

    @SerializedName("qrcodeurl")
    private String qrcodeurl;

    @SerializedName("premis")
    private boolean premis;

    /**
     * Stays 0 when the key is absent from the JSON, because Gson leaves missing fields at their
     * Java default.
     */
    @SerializedName("shareid")
    private long shareid;
    @SerializedName("shorturl")
    private String shorturl;

    public ShareResponse() {
    }

    public long getExpiretime() {
        return this.expiretime;
    }

    public int getImagetype() {
        return this.imagetype;
    }

    public String getLink() {
        return this.link;
    }

    public String getQrcodeurl() {
        return this.qrcodeurl;
    }

    public long getShareid() {
        return this.shareid;
    }

    public String getShorturl() {
        return this.shorturl;
    }

    public boolean isPremis() {
        return this.premis;
    }

    public void setExpiretime(long expiretime) {
        this.expiretime = expiretime;
    }

    public void setImagetype(int imagetype) {
        this.imagetype = imagetype;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPremis(boolean premis) {
        this.premis = premis;
    }

    public void setQrcodeurl(String qrcodeurl) {
        this.qrcodeurl = qrcodeurl;
    }

    public void setShareid(long shareid) {
        this.shareid = shareid;
    }

    public void setShorturl(String shorturl) {
        this.shorturl = shorturl;
    }

    @Override
    public String toString() {
        // Builds a JSON-like string for logs; the expiry, image type and short URL are not
        // included.
        return "{'errno':" + getErrorNo() + ", 'shareid':" + shareid + ", 'link':" + link + ", 'qrcodeurl':" + qrcodeurl
                + ", 'premis':" + premis + "}";
    }

}
