package com.cyviren.compass.transfer.io.model;

import com.jaldevel.drive.kernel.util.NoProguard;
import com.google.gson.annotations.SerializedName;

/**
 * One upload server that the locate answer names, as its address with the scheme
 * (e.g. "https://host"). The default host is added to the list the same way.
 */
public class ServerEntry implements NoProguard {

    @SerializedName("server")
    public String server;

    public ServerEntry(String server) {
        this.server = server;
    }

    @Override
    public String toString() {
        return server;
    }
}
