/*
 * Carries the result of checking a share extraction code: the randsk string parsed by Gson, which
 * ChainVerifyJob sends back under the share secret key extra.
 */
package com.cyviren.compass.sharelink.io.model;

import android.annotation.SuppressLint;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

@SuppressLint("ParcelCreator")
public class ChainVerifyResponse extends Response {

    @SuppressWarnings("CanBeFinal")
    @SerializedName("randsk")
    public String randsk;

    @Override
    public String toString() {
        return "Response [errno=" + getErrorNo()
                + " randsk=" + randsk + "]";
    }


}
