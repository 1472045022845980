package com.jaldevel.drive.legacy;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo;

/**
 * The server's error number and message for an answer whose error the app flags as a ban; it
 * travels with the error to the screen that tells the user.
 */
public class ServerBanInfo implements RemoteExceptionInfo {

    private final int errorNo;
    private final String errorMsg;

    public ServerBanInfo(int errorNo, String errorMsg) {
        this.errorNo = errorNo;
        this.errorMsg = errorMsg;
    }

    protected ServerBanInfo(Parcel in) {
        errorNo = in.readInt();
        errorMsg = in.readString();
    }

    public int getErrorNo() {
        return errorNo;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorNo);
        dest.writeString(errorMsg);
    }

    public static final Creator<ServerBanInfo> CREATOR = new Creator<ServerBanInfo>() {
        @Override
        public ServerBanInfo createFromParcel(Parcel in) {
            return new ServerBanInfo(in);
        }

        @Override
        public ServerBanInfo[] newArray(int size) {
            return new ServerBanInfo[size];
        }
    };
}
