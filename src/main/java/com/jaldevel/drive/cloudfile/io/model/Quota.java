package com.jaldevel.drive.cloudfile.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * The storage quota of a drive (or of the safe box), in bytes.
 */
public class Quota implements Parcelable {

    public static final Creator<Quota> CREATOR = new Creator<Quota>() {
        @Override
        public Quota createFromParcel(Parcel source) {
            return new Quota(source);
        }

        @Override
        public Quota[] newArray(int size) {
            return new Quota[size];
        }
    };

    public long total;
    public long used;
    public long free;
    /** Bytes used inside the safe box (the safe-box quota answer's "sbox_used"). */
    public long sboxUsed;

    public Quota() {
    }

    public Quota(long total, long used, long free) {
        this.total = total;
        this.used = used;
        this.free = free;
    }

    protected Quota(Parcel in) {
        total = in.readLong();
        used = in.readLong();
        free = in.readLong();
        sboxUsed = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(total);
        dest.writeLong(used);
        dest.writeLong(free);
        dest.writeLong(sboxUsed);
    }

    @NonNull
    @Override
    public String toString() {
        return "Quota{total=" + total + ", used=" + used + ", free=" + free + ", sboxUsed=" + sboxUsed + "}";
    }
}
