/*
 * Carries the result of checking a share's extraction code; randsk is the only field Gson fills
 * beyond the inherited error number.
 */
package com.jaldevel.drive.sharelink.io.model;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

/**
 * 此类用于记录转存校验提取码网络结果
 */
public class ChainVerifyResponse extends Response {

    @SerializedName("randsk")
    public String randsk;

    @Override
    public String toString() {
        return "Response [errno=" + getErrorNo()
                + " randsk=" + randsk
                + "]";
    }
}
