/*
 * Holds a login-protection setting read from JSON through Gson field names and passed between
 * components as a Parcelable. The parcel constructor reads the open status and then the type list
 * in the same order that writeToParcel writes them, so the two methods must change together.
 */
package com.cyviren.compass.login.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LoginProtectBean implements Parcelable {
    @SerializedName("is_open")
    public int openStatus;
    /**
     * Values that may appear in types; nothing in this class checks the list against them.
     */
    public static final int TYPE_FORIGEN = 1;
    public static final int TYPE_TIMES = 2;
    @SerializedName("types")
    public ArrayList<Integer> types;

    /**
     * Operation names for callers; the bean's own code never reads them.
     */
    public static final String OP_SET = "set";
    public static final String OP_CANCEL = "cancel";

    public LoginProtectBean() {
    }


    public static final Creator<LoginProtectBean> CREATOR = new Creator<LoginProtectBean>() {
        @Override
        public LoginProtectBean createFromParcel(Parcel parcel) {
            return new LoginProtectBean(parcel);
        }

        @Override
        public LoginProtectBean[] newArray(int i) {
            return new LoginProtectBean[i];
        }
    };

    protected LoginProtectBean(Parcel parcel) {
        openStatus = parcel.readInt();
        // The list is created before readList because readList adds into an existing list rather
        // than returning one.
        types = new ArrayList<>();
        parcel.readList(types, Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(openStatus);
        parcel.writeList(types);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
