package com.jaldevel.drive.transfer.io.model;

import com.jaldevel.drive.kernel.util.NoProguard;
import com.google.gson.annotations.SerializedName;

/**
 * One upload server of LocateUploadResponse: its address (scheme and host).
 */
public class UploadServer implements NoProguard {

    @SerializedName("server")
    public String server;

    @Override
    public String toString() {
        return "UploadServer{server='" + server + "'}";
    }
}
