package com.jaldevel.drive.cloudfile.io.model;

import android.annotation.SuppressLint;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

/**
 * The answer of the file-meta request: the files asked for, as the server knows them now.
 */
@SuppressLint("ParcelCreator")
public class GetMetaResponse extends Response {

    @SerializedName("info")
    public CloudFile[] info;
}
