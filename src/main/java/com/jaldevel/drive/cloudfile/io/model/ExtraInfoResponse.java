package com.jaldevel.drive.cloudfile.io.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The "extra" part of a file-manager answer: the files that the request created (for instance
 * those saved from a share), as the server now knows them.
 */
public class ExtraInfoResponse {

    @SerializedName("list")
    public ArrayList<CloudFile> files;
}
