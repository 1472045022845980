package com.cyviren.compass.unzip.preview.io;

import android.annotation.SuppressLint;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

/**
 * Rest Service parse the parameter & response.
 *
 */

@SuppressLint("ParcelCreator")
public class RestResponse extends Response {
    private static final String TAG = "Rest";

    /**
     * Gson matches the annotation values, not the field names, against the snake_case JSON keys.
     * request_id is read by {@link Response}; declaring it here too would make Gson refuse the class.
     */
    @SerializedName("error_code")
    public int errorCode;

    @SerializedName("error_msg")
    public String errorMsg;

    @Override
    public String toString() {
        return "request_id:" + getRequestId() + ",error_code:" + errorCode + ",error_msg:" + errorMsg;
    }
}
