package com.cyviren.compass.statistics.activation.io.model;

import com.google.gson.annotations.SerializedName;
import com.jaldevel.drive.network.base.Response;

/**
 * The server's answer to a user activation or activity report: the common envelope and whether
 * the account is new to the service (1), already known (0), or not told (-1, the field missing).
 */
public class ReportUserResponse extends Response {

    @SerializedName("isnew")
    public int isnew = -1;
}
