/*
 * Gson model for the reply to an unzip status query; it adds one integer status field to the
 * shared REST response base.
 */
package com.cyviren.compass.unzip.preview.io.model;

import android.annotation.SuppressLint;

import com.google.gson.annotations.SerializedName;
import com.cyviren.compass.unzip.preview.io.RestResponse;

@SuppressLint("ParcelCreator")
public class QueryUnzipStatusResponse extends RestResponse {

    
    @SerializedName("status")
    public int status;

}
