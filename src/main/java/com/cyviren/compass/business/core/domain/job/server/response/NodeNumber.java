/*
 * Adds an int read from the JSON key number; a missing key leaves it at 0.
 */
package com.cyviren.compass.business.core.domain.job.server.response;

import com.google.gson.annotations.SerializedName;

public final class NodeNumber extends NodeInfo {
    @SerializedName("number")
    private int number;

    public final int getNumber() {
        return this.number;
    }
}
