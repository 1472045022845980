/*
 * Gson target for the uk lookup response: adds the uk and type fields to the base Response, and
 * toString prints both.
 */
package com.cyviren.compass.login.parser;

import android.annotation.SuppressLint;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

/**
 * Suppresses the lint check for a Parcelable without its own CREATOR field.
 */
@SuppressLint("ParcelCreator")
public class GetMyUKResponse extends Response {
    @SerializedName("uk")
    public String uk;
    
    @SerializedName("type")
    public int type;
    

    @Override
    public String toString() {
        return "GetMyUKResponse [type=" + type + ", uk=" + uk + "]";
    }
    
    
}
