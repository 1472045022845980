/*
 * Holds a user profile that Gson fills from the JSON keys in the annotations, and carries the same
 * fields across processes as a Parcelable. The Parcel constructor and writeToParcel form a pair
 * that must read and write the fields in one identical order, and CREATOR sends unparcelling into
 * that constructor.
 */
package com.cyviren.compass.account.io.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class UserInfoBean implements Parcelable {
    private static final String TAG = "UserInfoBean";
    // 1表示黑名单，0表示正常状态
    private static final int IS_BLACK = 1;
    private static final int FOLLOW_NORMAL = 0;

    @SerializedName("uk")
    public long mUK;
    @SerializedName("uname")
    public String mUName;
    @SerializedName("nick_name")
    public String mNickName;
    @SerializedName("display_name")
    public String mDisplayName;
    @SerializedName("priority_name")
    public String mPriorityName;
    @SerializedName("intro")
    public String mIntro;
    @SerializedName("remark")
    public String mRemark;
    @SerializedName("avatar_url")
    public String mAvatarUrl;

    @SerializedName("follow_flag")
    public int mFollowFlag;

    @SerializedName("black_flag")
    public int mBlackFlag;
    @SerializedName("follow_source")
    public String mFollowSource;

    @SerializedName("vip_type")
    public int mVipType;
    @SerializedName("email")
    public String email;
    @SerializedName("show_bind")
    public int needBind;
    @SerializedName("need_hint")
    public int needHint;
    @SerializedName("bind_res")
    public String bindResult;

    @SerializedName("is_pixela_user")
    public boolean isPixelaUser;

    @SerializedName("safebox_already_init")
    public boolean safeBoxAlreadyInit;

    /**
     * 是否是黑名单用户
     */
    public boolean isBlack() {
        // Only a flag of exactly 1 counts as blacklisted; 0 or any other value reads as normal.
        return mBlackFlag == IS_BLACK;
    }

    // 备注名 > 昵称 > 用户名
    public String getName() {
        // TextUtils.isEmpty treats null and "" alike, so a remark of "" with nickname "Ann" yields
        // "Ann". The user name is returned even when it is null.
        if (!TextUtils.isEmpty(mRemark)) {
            return mRemark;
        } else if (!TextUtils.isEmpty(mNickName)) {
            return mNickName;
        } else {
            return mUName;
        }
    }

    public UserInfoBean() {

    }

    // Parcelable 实现相关
    public UserInfoBean(Parcel in) {
        // Reads fields in the exact order writeToParcel wrote them. Adding or moving a field on
        // one side only shifts every later value.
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
        mVipType = in.readInt();
        email = in.readString();
        // The Parcel order here is bindResult, needHint, needBind, which differs from the
        // declaration order. writeToParcel matches it, and the two must change together.
        bindResult = in.readString();
        needHint = in.readInt();
        needBind = in.readInt();
        // Booleans travel as ints: they are written as 1 or 0, and any nonzero value reads back as
        // true.
        isPixelaUser = in.readInt() != 0;
        safeBoxAlreadyInit = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
        dest.writeInt(mVipType);
        dest.writeString(email);
        dest.writeString(bindResult);
        dest.writeInt(needHint);
        dest.writeInt(needBind);
        dest.writeInt(isPixelaUser ? 1 : 0);
        dest.writeInt(safeBoxAlreadyInit ? 1 : 0);
    }

    /**
     * Android reads this static field to rebuild instances from a Parcel, for example when the
     * bean is sent as an Intent extra.
     */
    public static final Creator<UserInfoBean> CREATOR = new Creator<UserInfoBean>() {
        @Override
        public UserInfoBean createFromParcel(Parcel in) {
            return new UserInfoBean(in);
        }

        @Override
        public UserInfoBean[] newArray(int size) {
            return new UserInfoBean[size];
        }
    };


}
