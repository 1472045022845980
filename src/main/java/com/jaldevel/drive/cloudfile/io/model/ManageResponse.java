/*
 * Result of a file-management request: a task id, limits, file count, per-item info and extra data
 * alongside Response's error fields.
 */
package com.jaldevel.drive.cloudfile.io.model;

import android.annotation.SuppressLint;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * 文件管理Response
 */

@SuppressLint("ParcelCreator")
public class ManageResponse extends Response {

    public ManageResponse(int errorno, String errormsg, String errorDetail) {

        super(errorno, errormsg, errorDetail);
    }

    /**
     * task 编号
     */
    @SerializedName(value = "taskid", alternate = "task_id")
    public long taskid;

    /**
     * Gson accepts either num_limit or limit for this value, just as it accepts taskid or task_id
     * for taskid.
     */
    @SerializedName(value = "num_limit", alternate = "limit")
    public int num_limit;

    @SerializedName("info")
    public InfoResponse[] info;

    @SerializedName("extra")
    public ExtraInfoResponse extra;

    @SerializedName("file_num")
    public int fileNum;

    @SerializedName("quantity_limit")
    public int quantityLimit;

    @Override
    public String toString() {

        // Leaves out info when it is null, so a response without items prints as {'errno':0
        // taskid:5}.
        return "{'errno':" + getErrorNo() + " taskid:" + taskid +
                (info == null ? "" : ", 'info':" + Arrays.toString(info)) +
                "}";
    }
}
