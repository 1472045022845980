/*
 * Gson model for the reply to an unzip copy request; its only field is the task id string, mapped
 * from the taskid key.
 */
package com.cyviren.compass.unzip.preview.io.model;

import android.annotation.SuppressLint;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

@SuppressLint("ParcelCreator")
public class UnzipFileCopyResponse extends Response {

    private static final String TAG = "UnzipFileCopyResponse";
    
    @SerializedName("taskid")
    public String taskid;
}
