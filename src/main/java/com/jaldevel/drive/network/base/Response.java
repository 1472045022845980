package com.jaldevel.drive.network.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The common envelope of the app's JSON answers: {"errno": 0, "errmsg": "", "request_id": ...}.
 * An answer without errno counts as a success.
 */
public class Response extends BaseResponse implements Parcelable {

    @SerializedName("errno")
    private int errorNo;

    @SerializedName("errmsg")
    private String errorMsg;

    @SerializedName("request_id")
    private String requestId;

    private transient String headerYme = "";

    public Response() {
    }

    public Response(int errorNo, String errorMsg, String requestId) {
        this.errorNo = errorNo;
        this.errorMsg = errorMsg;
        this.requestId = requestId;
    }

    protected Response(Parcel in) {
        errorNo = in.readInt();
        errorMsg = in.readString();
        requestId = in.readString();
    }

    @Override
    public int getErrorNo() {
        return errorNo;
    }

    @Override
    public String getErrorMsg() {
        return errorMsg == null ? "" : errorMsg;
    }

    @Override
    public String getRequestId() {
        return requestId == null ? "" : requestId;
    }

    @Override
    public boolean isSuccess() {
        return errorNo == 0;
    }

    @Override
    public String getHeaderYme() {
        return headerYme == null ? "" : headerYme;
    }

    @Override
    public void setHeaderYme(String headerYme) {
        this.headerYme = headerYme;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorNo);
        dest.writeString(errorMsg);
        dest.writeString(requestId);
    }

    public static final Creator<Response> CREATOR = new Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel source) {
            return new Response(source);
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };

    @Override
    public String toString() {
        return "Response [errno=" + errorNo + ", errmsg=" + errorMsg + ", request_id=" + requestId + "]";
    }
}
