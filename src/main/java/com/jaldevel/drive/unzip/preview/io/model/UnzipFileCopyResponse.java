/*
 * Reply to a copy request, carrying only the task id that Gson maps from the taskid key.
 */
package com.jaldevel.drive.unzip.preview.io.model;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

public class UnzipFileCopyResponse extends Response {
    private static final String TAG = "UnzipFileCopyResponse";

    @SerializedName("taskid")
    public String taskid;
}
