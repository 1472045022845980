/*
 * Unzip status reply that adds an integer status code to the RestResponse error fields.
 */
package com.jaldevel.drive.unzip.preview.io.model;

import com.jaldevel.drive.unzip.preview.io.RestResponse;
import com.google.gson.annotations.SerializedName;

/**
 * 解压状态
 */
public class QueryUnzipStatusResponse extends RestResponse {
    @SerializedName("status")
    public int status;
}
