/*
 * Adds a string read from the JSON key value; Gson leaves it null when the key is missing, despite
 * the NotNull mark.
 */
package com.cyviren.compass.business.core.domain.job.server.response;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class NodeValue extends NodeInfo {
    @SerializedName("value")
    @NotNull
    private String value;

    @NotNull
    public final String getValue() {
        return this.value;
    }
}
