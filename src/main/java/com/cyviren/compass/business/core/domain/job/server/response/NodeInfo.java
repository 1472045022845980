/*
 * Base for the response node types: Gson fills node_key and node_name by reflection, and only the
 * key has a getter. The NotNull marks are not enforced during deserialization.
 */
package com.cyviren.compass.business.core.domain.job.server.response;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class NodeInfo {
    @SerializedName("node_key")
    @NotNull
    private String nodeKey;
    @SerializedName("node_name")
    @NotNull
    private String nodeName;

    public NodeInfo() {
    }

    @NotNull
    public final String getNodeKey() {
        return this.nodeKey;
    }
}
