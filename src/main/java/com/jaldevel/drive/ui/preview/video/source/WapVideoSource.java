/*
 * Describes a shared-link video opened from the WAP disk, extending the feed source with one extra
 * link string, mSurl. That link decides whether sharing is offered and is the URL put into a share
 * option. Downloading builds a CloudFile from the stored fields and queues a share download on the
 * transfer list, recording share-link details for each share task it processes. All ten fields
 * travel through the Parcel in a fixed order that the Parcel constructor and writeToParcel both
 * follow.
 */
package com.jaldevel.drive.ui.preview.video.source;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.preview.video.VideoPlayerConstants;
import com.jaldevel.drive.preview.video.model.VideoInfo2;
import com.jaldevel.drive.sharelink.db.ShareLinkDb;
import com.jaldevel.drive.transfer.base.OnProcessListener;
import com.jaldevel.drive.transfer.base.TransferTask;
import com.jaldevel.drive.transfer.task.share.download.ShareTransferTask;
import com.jaldevel.drive.transferlist.TransferListManager;
import com.jaldevel.drive.ui.personalpage.download.ShareDownloadOptions;
import com.jaldevel.drive.ui.personalpage.download.ShareDownloadParams;
import com.jaldevel.drive.ui.personalpage.download.task.ShareDownloadTask;
import com.jaldevel.drive.ui.share.ShareOption;
import com.jaldevel.drive.ui.transfer.TransferCallback;

/**
 * Save Source Address of WAP Disk
 */

public class WapVideoSource extends FeedVideoSource {

    private static final String TAG = "WapVideoSource";

    /**
     * Link used for sharing; an empty value hides SHARE from the operations, and a null value
     * means no share option is built.
     */
    protected String mSurl;

    /**
     * Typed with FeedVideoSource but creates WapVideoSource instances, which are FeedVideoSources.
     */
    public static final Parcelable.Creator<FeedVideoSource> CREATOR
            = new Parcelable.Creator<FeedVideoSource>() {
        public WapVideoSource createFromParcel(Parcel in) {
            return new WapVideoSource(in);
        }

        public WapVideoSource[] newArray(int size) {
            return new WapVideoSource[size];
        }
    };

    /**
     * Sets each inherited field itself in the exact order writeToParcel writes them, with mSurl
     * read last; reordering either side breaks the other.
     */
    public WapVideoSource(Parcel in) {
        mServerPath = in.readString();
        mTitle = in.readString();
        mFsId = in.readString();
        mSize = in.readLong();
        mDlink = in.readString();
        mUk = in.readString();
        mShareId = in.readString();
        mAlbumId = in.readString();
        mSeKey = in.readString();

        mSurl = in.readString();
    }

    public WapVideoSource(String path, String title, String fsId, String
            dlink, String uk, String shareId, String
            albumId, long size, String seKey, String surl) {

        // The last argument passed up is fixed at 0L for every WAP source.
        super(path, title, fsId, dlink, uk, shareId, albumId, size, seKey, 0L);
        mSurl = surl;
    }

    @Override
    public IVideoOperation.VideoOperationType[] getVideoOperationTypes(VideoInfo2 videoInfo) {

        // A video fed by the current user gets no operations at all, before mSurl is even looked
        // at.
        if (isFeedByMyself()) {
            return new IVideoOperation.VideoOperationType[0];
        }

        // Example: a null or empty mSurl gives only DOWNLOAD, while any non-empty mSurl gives
        // DOWNLOAD plus SHARE.
        if (!TextUtils.isEmpty(mSurl)) {
            return new IVideoOperation.VideoOperationType[] {
                    IVideoOperation.VideoOperationType.DOWNLOAD,
                    IVideoOperation.VideoOperationType.SHARE };
        }

        return new IVideoOperation.VideoOperationType[] { IVideoOperation.VideoOperationType.DOWNLOAD };
    }

    @Override
    public void doDownloadOperation(final Activity activity, VideoPlayerConstants.VideoPlayQuality videoQuality) {

        // Without a connection the user sees a toast and nothing is queued.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            ToastUtils.showToast(activity, R.string.can_not_find_connect);
            return;
        }

        // A missing download link, title, server path, uk or fsId ends the call silently with no
        // toast; mShareId is not checked and may be passed on empty.
        if (TextUtils.isEmpty(mDlink) || TextUtils.isEmpty(mTitle) || TextUtils.isEmpty(mServerPath)
                || TextUtils.isEmpty(mUk) || TextUtils.isEmpty(mTitle) || TextUtils.isEmpty(mFsId)) {
            return;
        }
        DebugLog.debug(TAG, " RF_DBG video download Uri.decode(resource.getPath()):" +
                Uri.decode(mServerPath));
        // Uri.decode undoes percent-encoding, so a %20 in mServerPath becomes a space in the path
        // given to the CloudFile.
        String path = Uri.decode(mServerPath);

        final CloudFile file = new CloudFile();
        file.dlink = mDlink;
        file.filename = mTitle;
        file.size = mSize;
        file.path = path;
        // A non-numeric fsId is only logged; the file is still queued, just without the parsed id.
        try {
            file.id = Long.valueOf(mFsId);
        } catch (Exception e) {
            DebugLog.error(TAG, e.getMessage());
        }
        final ShareDownloadParams params = new ShareDownloadParams(activity, mUk, mShareId, null, false);

        ShareDownloadOptions options = new ShareDownloadOptions();
        // The token is read once here and captured by the listener, so every ShareLinkDb it opens
        // uses this account.
        final String token = AccountManager.AccountSession.getToken();
        AccountManager.AccountSession.getUid();
        OnProcessListener listener = new OnProcessListener() {
            @Override
            public void onProcessItem(int taskId, TransferTask transferTask) {
                if (transferTask == null) {
                    return;
                }
                // Only share transfer tasks are stored, keyed by task id together with their share
                // id, uk, resource id, fid and resource type; null and other task types are
                // skipped.
                if (transferTask instanceof ShareTransferTask) {
                    ShareTransferTask shareTask = (ShareTransferTask) transferTask;
                    ShareLinkDb db = new ShareLinkDb(token);
                    db.insertShareLink(activity, taskId, shareTask.shareId, shareTask.uk,
                            shareTask.resourceId, shareTask.fid, shareTask.resourceType);
                }
            }

            @Override
            public void onProgress(int progress) {
            }
        };

        ShareDownloadTask task = new ShareDownloadTask(params, options, listener, new TransferCallback());

        // Queues the file with the share download task and then shows the transfer tip right away,
        // without waiting for the transfer to finish.
        new TransferListManager(activity).addTask(file, task, null, 0);
        ToastUtils.showToast(R.string.trasmiting_tip);
    }

    @Override
    public ShareOption getShareFileOption(Context context) {

        // Only null yields no option; an empty mSurl still builds one with an empty URL.
        if (mSurl == null) {
            return null;
        }

        ShareOption.ShareOptionBuilder builder = new ShareOption.ShareOptionBuilder(context);
        builder.setUrl(mSurl);

        // The share option built here has downloading turned off.
        builder.setAllowDownload(false);
        return builder.build();
    }

    @Override
    public boolean isShareVideo() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(mServerPath);
        dest.writeString(mTitle);
        dest.writeString(mFsId);
        dest.writeLong(mSize);
        dest.writeString(mDlink);
        dest.writeString(mUk);
        dest.writeString(mShareId);
        dest.writeString(mAlbumId);
        dest.writeString(mSeKey);
        dest.writeString(mSurl);
    }

    @Override
    public String toString() {
        return "[WapVideoSource] mTitle:" + mTitle
                + ",mServerPath :" + mServerPath + ",mDlink:" + mDlink;
    }

    @Override
    public CloudFile getFileWrapper() {
        // Unlike the local source, the name here is always mTitle, and the download link is copied
        // onto the file as well.
        CloudFile file = new CloudFile(mTitle, 0, mSize, mServerPath, "", mFsId);
        file.dlink = mDlink;
        return file;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getType() {
        // Type code 9 marks a WAP share source.
        return 9;
    }

    @Override
    protected boolean isAlbumVideo() {
        // Returns false regardless of mAlbumId, so a WAP source never reports itself as an album
        // video.
        return false;
    }
}
