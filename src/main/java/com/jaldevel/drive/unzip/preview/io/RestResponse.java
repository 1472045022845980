/*
 * Common error envelope for REST replies; Gson fills the request id, error code and message from
 * their JSON keys.
 */
package com.jaldevel.drive.unzip.preview.io;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

public class RestResponse extends Response {
    private static final String TAG = "Rest";

    @SerializedName("request_id")
    public long requestId;

    @SerializedName("error_code")
    public int errorCode;

    @SerializedName("error_msg")
    public String errorMsg;

    @Override
    public String toString() {
        return "request_id:" + requestId +
                ",error_code:" + errorCode +
                ",error_msg:" + errorMsg;
    }
}
