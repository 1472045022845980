/*
 * Gson-mapped reply that adds the "type" and "uk" fields to the shared Response base; toString
 * prints both.
 */
package com.jaldevel.drive.login.parser;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

public class GetMyUKResponse extends Response {

    @SerializedName("type")
    public int type;

    @SerializedName("uk")
    public String uk;

    @Override
    public String toString() {
        return "GetMyUKResponse [type=" + type + ", uk=" + uk + "]";
    }

}
