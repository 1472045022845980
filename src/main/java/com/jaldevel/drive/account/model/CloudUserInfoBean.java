/*
 * Plain Parcelable holder for a cloud user profile, with public fields and no JSON mapping. The
 * Parcel constructor and writeToParcel must keep one identical field order, and CREATOR sends
 * unparcelling into that constructor.
 */
package com.jaldevel.drive.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudUserInfoBean implements Parcelable {

    public long mUK;
    public String mUName;
    public String mNickName;
    public String mDisplayName;
    public String mPriorityName;
    public String mIntro;
    public String mRemark;
    public String mAvatarUrl;

    public String mThird;
    public String mSecureMobil; //手机号码，脱敏后
    public String mSecureEmail;//邮箱，脱敏后
    public String mType;
    public int mFollowFlag;
    public int mBlackFlag;
    public String mFollowSource;
    public int mWanpanUser;
    public String mInput;

    public CloudUserInfoBean() {
    }

    /**
     * The wire order differs from the declaration order: mFollowFlag, mBlackFlag and mFollowSource
     * come before mThird, mSecureMobil, mSecureEmail and mType. writeToParcel uses the same
     * sequence, and changing one side alone shifts every later value.
     */
    public CloudUserInfoBean(Parcel in) {
        mUK = in.readLong();
        mUName = in.readString();
        mNickName = in.readString();
        mDisplayName = in.readString();
        mPriorityName = in.readString();
        mIntro = in.readString();
        mRemark = in.readString();
        mAvatarUrl = in.readString();
        mFollowFlag = in.readInt();
        mBlackFlag = in.readInt();
        mFollowSource = in.readString();
        mThird = in.readString();
        mSecureMobil = in.readString();
        mSecureEmail = in.readString();
        mType = in.readString();

        // mWanpanUser is an int read between strings; reading it out of order misaligns mInput.
        mWanpanUser = in.readInt();
        mInput = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the Parcel constructor reads; keep both in step.
        dest.writeLong(mUK);
        dest.writeString(mUName);
        dest.writeString(mNickName);
        dest.writeString(mDisplayName);
        dest.writeString(mPriorityName);
        dest.writeString(mIntro);
        dest.writeString(mRemark);
        dest.writeString(mAvatarUrl);
        dest.writeInt(mFollowFlag);
        dest.writeInt(mBlackFlag);
        dest.writeString(mFollowSource);
        dest.writeString(mThird);
        dest.writeString(mSecureMobil);
        dest.writeString(mSecureEmail);
        dest.writeString(mType);
        dest.writeInt(mWanpanUser);

        dest.writeString(mInput);
    }

    /**
     * Android reads this static field to recreate beans from a Parcel.
     */
    public static final Creator<CloudUserInfoBean> CREATOR = new Creator<CloudUserInfoBean>() {

        @Override
        public CloudUserInfoBean createFromParcel(Parcel source) {
            return new CloudUserInfoBean(source);
        }

        @Override
        public CloudUserInfoBean[] newArray(int size) {
            return new CloudUserInfoBean[size];
        }
    };
}
