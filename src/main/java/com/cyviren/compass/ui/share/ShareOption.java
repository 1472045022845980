package com.cyviren.compass.ui.share;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;

import java.util.ArrayList;
import java.util.List;

/**
 * What a share dialog shares: the selected cloud files or an existing link, and how the dialog
 * shows it. Built with {@link Builder}; travels to ShareDialogFragment as a Parcelable.
 */
public class ShareOption implements Parcelable {

    /** The files to share; empty when a link is shared. */
    public ArrayList<CloudFile> mSelectList = new ArrayList<>();
    /** One flag per selected file: whether it is a folder. */
    public boolean[] isDirFlags;
    /** An existing share link; when set, the controller shares it instead of creating one. */
    public String shareLink;
    /** The shared resource's id. */
    public long shareId;
    public ShareNewEmailInfo shareNewEmailInfo;
    public String shareText;
    /** Whether the share-earn plan is shown in the dialog. */
    public boolean showEarnPlan;
    /** Whether the dialog offers the period/password settings (file shares only). */
    public boolean canBeSet = true;
    public boolean isShowEmail = true;
    public boolean fromPreview;
    public boolean showDialog;
    public boolean autoDismiss;
    public boolean allowSystemShare;
    public boolean canRollBackToSelectedTab;
    /** Holder the controller writes whether the selection was shared into; kept by reference. */
    public transient boolean[] selectionHolder;

    private ShareOption() {
    }

    protected ShareOption(Parcel in) {
        mSelectList = in.createTypedArrayList(CloudFile.CREATOR);
        isDirFlags = in.createBooleanArray();
        shareLink = in.readString();
        shareId = in.readLong();
        shareNewEmailInfo = in.readParcelable(ShareNewEmailInfo.class.getClassLoader());
        shareText = in.readString();
        showEarnPlan = in.readByte() != 0;
        canBeSet = in.readByte() != 0;
        isShowEmail = in.readByte() != 0;
        fromPreview = in.readByte() != 0;
        showDialog = in.readByte() != 0;
        autoDismiss = in.readByte() != 0;
        allowSystemShare = in.readByte() != 0;
        canRollBackToSelectedTab = in.readByte() != 0;
        selectionHolder = in.createBooleanArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mSelectList);
        dest.writeBooleanArray(isDirFlags);
        dest.writeString(shareLink);
        dest.writeLong(shareId);
        dest.writeParcelable(shareNewEmailInfo, flags);
        dest.writeString(shareText);
        dest.writeByte((byte) (showEarnPlan ? 1 : 0));
        dest.writeByte((byte) (canBeSet ? 1 : 0));
        dest.writeByte((byte) (isShowEmail ? 1 : 0));
        dest.writeByte((byte) (fromPreview ? 1 : 0));
        dest.writeByte((byte) (showDialog ? 1 : 0));
        dest.writeByte((byte) (autoDismiss ? 1 : 0));
        dest.writeByte((byte) (allowSystemShare ? 1 : 0));
        dest.writeByte((byte) (canRollBackToSelectedTab ? 1 : 0));
        dest.writeBooleanArray(selectionHolder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareOption> CREATOR = new Creator<ShareOption>() {
        @Override
        public ShareOption createFromParcel(Parcel in) {
            return new ShareOption(in);
        }

        @Override
        public ShareOption[] newArray(int size) {
            return new ShareOption[size];
        }
    };

    /** A builder that starts from this option's values. */
    public Builder toBuilder() {
        Builder builder = new Builder(null);
        builder.option.mSelectList = new ArrayList<>(mSelectList);
        builder.option.isDirFlags = isDirFlags;
        builder.option.shareLink = shareLink;
        builder.option.shareId = shareId;
        builder.option.shareNewEmailInfo = shareNewEmailInfo;
        builder.option.shareText = shareText;
        builder.option.showEarnPlan = showEarnPlan;
        builder.option.canBeSet = canBeSet;
        builder.option.isShowEmail = isShowEmail;
        builder.option.fromPreview = fromPreview;
        builder.option.showDialog = showDialog;
        builder.option.autoDismiss = autoDismiss;
        builder.option.allowSystemShare = allowSystemShare;
        builder.option.canRollBackToSelectedTab = canRollBackToSelectedTab;
        builder.option.selectionHolder = selectionHolder;
        return builder;
    }

    /**
     * Callers name the same setting in several ways (a link, a share url, a source url, the
     * content; a resource id, an id, a share id); each group sets one field.
     */
    public static class Builder {
        private final ShareOption option = new ShareOption();

        public Builder(Context context) {
        }

        public Builder setFiles(List<CloudFile> files) {
            option.mSelectList = files == null ? new ArrayList<>() : new ArrayList<>(files);
            return this;
        }

        public Builder setCloudFiles(List<CloudFile> files) {
            return setFiles(files);
        }

        public Builder setIsDirFlags(boolean[] flags) {
            option.isDirFlags = flags;
            return this;
        }

        public Builder setDirFlags(boolean[] flags) {
            return setIsDirFlags(flags);
        }

        public Builder setLink(String link) {
            option.shareLink = link;
            return this;
        }

        public Builder setShareLink(String link) {
            return setLink(link);
        }

        public Builder setShareUrl(String url) {
            return setLink(url);
        }

        public Builder setSourceUrl(String url) {
            return setLink(url);
        }

        public Builder setContent(String link) {
            return setLink(link);
        }

        public Builder setResourceId(long id) {
            option.shareId = id;
            return this;
        }

        public Builder setId(long id) {
            return setResourceId(id);
        }

        public Builder setFlags(long id) {
            return setResourceId(id);
        }

        public Builder setCoCoShareId(long id) {
            return setResourceId(id);
        }

        public Builder setEmailInfo(ShareNewEmailInfo info) {
            option.shareNewEmailInfo = info;
            return this;
        }

        public Builder setShareEmailInfo(ShareNewEmailInfo info) {
            return setEmailInfo(info);
        }

        public Builder setEmailContent(ShareNewEmailInfo info) {
            return setEmailInfo(info);
        }

        public Builder setShareExtra(ShareNewEmailInfo info) {
            return setEmailInfo(info);
        }

        public Builder setShareText(String text) {
            option.shareText = text;
            return this;
        }

        public Builder setShowEarnRedDot(boolean show) {
            option.showEarnPlan = show;
            return this;
        }

        public Builder setRedDotVisible(boolean show) {
            return setShowEarnRedDot(show);
        }

        public Builder setShowShareEarnRed(boolean show) {
            return setShowEarnRedDot(show);
        }

        public Builder setAllowLink(boolean show) {
            return setShowEarnRedDot(show);
        }

        public Builder setShowRewardTips(boolean show) {
            return setShowEarnRedDot(show);
        }

        /** Whether the period/password settings are offered; a shared link has none. */
        public Builder setFileShare(boolean canBeSet) {
            option.canBeSet = canBeSet;
            return this;
        }

        public Builder setShareable(boolean canBeSet) {
            return setFileShare(canBeSet);
        }

        public Builder setEnableSharelink(boolean canBeSet) {
            return setFileShare(canBeSet);
        }

        public Builder setNeedPassword(boolean canBeSet) {
            return setFileShare(canBeSet);
        }

        public Builder setOptionEnabled(boolean canBeSet) {
            return setFileShare(canBeSet);
        }

        public Builder setShowFileInfo(boolean canBeSet) {
            return setFileShare(canBeSet);
        }

        public Builder setShowCopyLink(boolean canBeSet) {
            return setFileShare(canBeSet);
        }

        public Builder setCopyLinkEnabled(boolean canBeSet) {
            return setFileShare(canBeSet);
        }

        public Builder setEnableBrandedLinkShare(boolean canBeSet) {
            return setFileShare(canBeSet);
        }

        public Builder setTrackShare(boolean canBeSet) {
            return setFileShare(canBeSet);
        }

        public Builder setEnableExtra(boolean canBeSet) {
            return setFileShare(canBeSet);
        }

        public Builder setIsRegisterShareReceiver(boolean canBeSet) {
            return setFileShare(canBeSet);
        }

        public Builder setFromPreview(boolean fromPreview) {
            option.fromPreview = fromPreview;
            return this;
        }

        public Builder setShowDialog(boolean showDialog) {
            option.showDialog = showDialog;
            return this;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            option.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setAllowSystemShare(boolean allow) {
            option.allowSystemShare = allow;
            return this;
        }

        public Builder setCanRollBackToSelectedTab(boolean canRollBack) {
            option.canRollBackToSelectedTab = canRollBack;
            return this;
        }

        public Builder setSelectionHolder(boolean[] holder) {
            option.selectionHolder = holder;
            return this;
        }

        public Builder setCheckedFlags(boolean[] holder) {
            return setSelectionHolder(holder);
        }

        public ShareOption build() {
            return option;
        }
    }
}
