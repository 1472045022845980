/*
 * Holds the result of creating a share. Gson fills the private fields from the JSON keys in their
 * annotations, and other code reads and writes them through the getters and setters. toString
 * reports the error number with some of these fields.
 */
package com.jaldevel.drive.sharelink.io.model;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

/**
 * 分享接口的响应结果
 */
public class ShareResponse extends Response {
    
    //分享id
    @SerializedName("shareid")
    private long shareid;
    //分享链接长地址
    @SerializedName("link")
    private String link;
    //分享链接短地址
    @SerializedName("shorturl")
    private String shorturl;
    //分享的过期时间
    @SerializedName("expiretime")
    private long expiretime;
    //分享链接的二维码地址
    @SerializedName("qrcodeurl")
    private String qrcodeurl;
    //用户当前特权标识
    @SerializedName("premis")
    private boolean premis;

    /**
     * Filled from the "imagetype" key and reached only through getImagetype and setImagetype.
     */
    @SerializedName("imagetype")
    private int imagetype;
    
    @Override
    public String toString() {
        // Builds a JSON-like text with single-quoted keys and unquoted values, and leaves out
        // shorturl, expiretime and imagetype.
        return "{"
               + "'errno':" + getErrorNo()
               + ", 'shareid':" + shareid
               + ", 'link':" + link
               + ", 'qrcodeurl':" + qrcodeurl
               + ", 'premis':" + premis
               + '}';
    }

    /**
     * The accessors read or write the field directly with no checks or conversion, so a value set
     * here is exactly what toString and later readers see.
     */
    public long getShareid() {
        return shareid;
    }

    public void setShareid(long shareid) {
        this.shareid = shareid;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getImagetype() {
        return imagetype;
    }

    public void setImagetype(int imagetype) {
        this.imagetype = imagetype;
    }

    public String getShorturl() {
        return shorturl;
    }

    public void setShorturl(String shorturl) {
        this.shorturl = shorturl;
    }

    public long getExpiretime() {
        return expiretime;
    }

    public void setExpiretime(long expiretime) {
        this.expiretime = expiretime;
    }

    public String getQrcodeurl() {
        return qrcodeurl;
    }

    public void setQrcodeurl(String qrcodeurl) {
        this.qrcodeurl = qrcodeurl;
    }

    /**
     * Backed by the "premis" key, which Gson reads as a JSON boolean.
     */
    public boolean isPremis() {
        return premis;
    }

    public void setPremis(boolean premis) {
        this.premis = premis;
    }
}
