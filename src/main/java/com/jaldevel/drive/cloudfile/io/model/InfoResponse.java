package com.jaldevel.drive.cloudfile.io.model;

import android.os.Parcel;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

/**
 * The result of one file in a file-manager request (move, copy, delete, save): its path and its
 * own errno, 0 when that file succeeded.
 */
public class InfoResponse extends Response {

    public static final Creator<InfoResponse> CREATOR = new Creator<InfoResponse>() {
        @Override
        public InfoResponse createFromParcel(Parcel source) {
            return new InfoResponse(source);
        }

        @Override
        public InfoResponse[] newArray(int size) {
            return new InfoResponse[size];
        }
    };

    @SerializedName("path")
    public String path;

    public InfoResponse() {
    }

    public InfoResponse(int errorNo, String path) {
        super(errorNo, "", "");
        this.path = path;
    }

    protected InfoResponse(Parcel in) {
        super(in);
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(path);
    }
}
