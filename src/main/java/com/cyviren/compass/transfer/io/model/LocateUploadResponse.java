/*
 * Gson maps an upload-locate reply into this class: the client IP, the list of upload servers and
 * an expiry value, each read from its own JSON key.
 */
package com.cyviren.compass.transfer.io.model;

import com.jaldevel.drive.kernel.util.NoProguard;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocateUploadResponse implements NoProguard {
    private static final String TAG = "LocateUploadResponse";

    /**
     * client ip
     */
    @SerializedName("client_ip")
    public String clientIP;

    /**
     * 上传服务器集合
     */
    @SerializedName("servers")
    public List<ServerEntry> servers;

    /**
     * 过期时间
     */
    @SerializedName("expire")
    public int expire;

    @Override
    public String toString() {
        // Each server entry prints through its own toString; a missing list prints as null.
        return "LocateUploadResponse{" +
                "clientIP='" + clientIP + '\'' +
                ", server=" + servers +
                ", expire=" + expire +
                '}';
    }
}
