/*
 * Holds the title, content and extractCode of an email share and carries them between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor move the three strings in
 * the same fixed order.
 */
package com.cyviren.compass.ui.share;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ShareNewEmailInfo implements Parcelable {
    private String title = "";
    private String content = "";
    private String extractCode = "";

    public ShareNewEmailInfo(String title, String content, String extractCode) {
        this.title = title;
        this.content = content;
        this.extractCode = extractCode;
    }

    public String getContent() {
        // Appends extractCode directly after content with no separator; for example, content
        // "Files: " with extractCode "ab12" gives "Files: ab12", and an empty extractCode leaves
        // content alone.
        StringBuffer sb = new StringBuffer();
        sb.append(content);
        if (!TextUtils.isEmpty(extractCode)) {
            sb.append(extractCode);
        }
        return sb.toString();
    }

    public String getTitle() {
        return title;
    }

    public static final Creator<ShareNewEmailInfo> CREATOR = new Creator<ShareNewEmailInfo>() {
        @Override
        public ShareNewEmailInfo createFromParcel(Parcel in) {
            return new ShareNewEmailInfo(in);
        }

        @Override
        public ShareNewEmailInfo[] newArray(int size) {
            return new ShareNewEmailInfo[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(extractCode);
    }

    /**
     * Reads the strings in the order writeToParcel wrote them; reordering one side without the
     * other would swap the values.
     */
    protected ShareNewEmailInfo(Parcel in) {
        title = in.readString();
        content = in.readString();
        extractCode = in.readString();
    }
}
