package com.jaldevel.drive.cloudfile.io.model;

import com.google.gson.annotations.SerializedName;

/**
 * One video's entry in GetPcsVideoResolutionResponse: its path, resolution ("width*height", as in
 * CloudFile) and duration.
 */
public class VideoDurationMetas {

    @SerializedName("path")
    public String path;

    @SerializedName("resolution")
    public String resolution;

    @SerializedName("duration")
    public long duration;
}
