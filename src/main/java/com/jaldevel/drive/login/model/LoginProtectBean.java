/*
 * Holds a login-protection setting that Gson fills from the "is_open" and "types" keys, and
 * carries it between Android components as a Parcelable. The parcel constructor reads fields in
 * the same order that writeToParcel writes them: the int first, then the list.
 */
package com.jaldevel.drive.login.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LoginProtectBean implements Parcelable {

    public static final int TYPE_FORIGEN = 1;
    public static final int TYPE_TIMES = 2;

    public static final String OP_SET = "set";
    public static final String OP_CANCEL = "cancel";
    
    @SerializedName("is_open")
    public int openStatus;

    @SerializedName("types")
    public ArrayList<Integer> types;

    public LoginProtectBean() {
    }


    protected LoginProtectBean(Parcel in) {
        this.openStatus = in.readInt();
        // A fresh list is created because readList adds into the list it is given. Reading order
        // must stay in step with writeToParcel.
        this.types = new ArrayList<Integer>();
        in.readList(this.types, Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.openStatus);
        // If types is null, the parcel records no entries, so the copy read back gets an empty
        // list rather than null.
        dest.writeList(this.types);
    }

    public static final Creator<LoginProtectBean> CREATOR = new Creator<LoginProtectBean>() {
        @Override
        public LoginProtectBean createFromParcel(Parcel source) {
            return new LoginProtectBean(source);
        }

        @Override
        public LoginProtectBean[] newArray(int size) {
            return new LoginProtectBean[size];
        }
    };
}
