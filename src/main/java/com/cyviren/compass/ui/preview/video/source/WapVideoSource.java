/*
 * A shared-link video source built on FeedVideoSource that also carries a short link, mSurl. It
 * reports itself as a share video and not as an album video. It offers download, plus share when a
 * short link is present, unless isFeedByMyself returns true. doDownloadOperation checks the
 * network, builds a CloudFile from the stored fields and queues it with a processor factory. That
 * factory's listener records each finished DownloadTask as a transfer resource, using the
 * account's secret key. The short link also becomes the link of the share option.
 */
package com.cyviren.compass.ui.preview.video.source;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.preview.video.VideoPlayerConstants;
import com.cyviren.compass.preview.video.model.FinalVideoPlayInfo;
import com.cyviren.compass.sharelink.db.TransferResourceWriter;
import com.cyviren.compass.transfer.base.FileInfo;
import com.cyviren.compass.transfer.base.OnProcessListener;
import com.cyviren.compass.transfer.task.download.DownloadTask;
import com.cyviren.compass.transferlist.DownloadTaskManagerWrapper;
import com.cyviren.compass.ui.personalpage.download.DownloadableInfoGenerator;
import com.cyviren.compass.ui.personalpage.download.TaskGenerator;
import com.cyviren.compass.ui.personalpage.download.processor.DownloadProcessorFactory;
import com.cyviren.compass.ui.share.ShareOption;
import com.cyviren.compass.ui.transfer.RejectAddTaskListener;

public class WapVideoSource extends FeedVideoSource {
    private static final String TAG = "WapVideoSource";

    protected String mSurl;

    public static final Parcelable.Creator<FeedVideoSource> CREATOR = new Parcelable.Creator<FeedVideoSource>() {

        @Override
        public WapVideoSource createFromParcel(Parcel source) {
            return new WapVideoSource(source);
        }

        @Override
        public WapVideoSource[] newArray(int size) {
            return new WapVideoSource[size];
        }

    };

    /**
     * Reads the ten values in exactly the order writeToParcel writes them. Adding or moving a
     * field on one side needs the same change on the other.
     */
    public WapVideoSource(Parcel source) {
        super();
        this.mServerPath = source.readString();
        this.mTitle = source.readString();
        this.mFsId = source.readString();
        this.mSize = source.readLong();
        this.mDlink = source.readString();
        this.mUk = source.readString();
        this.mShareId = source.readString();
        this.mAlbumId = source.readString();
        this.mSeKey = source.readString();
        this.mSurl = source.readString();
    }

    public WapVideoSource(String serverPath, String title, String fsId, String offlineLocalPath, String dlink,
                          String uk, String shareId, long size, String albumId, String surl) {
        // Every shared field goes to FeedVideoSource, with a fixed 0L as the last argument. Only
        // the short link is kept in this class.
        super(serverPath, title, fsId, offlineLocalPath, dlink, uk, shareId, size, albumId, 0L);
        this.mSurl = surl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
        return "[WapVideoSource] mTitle:" + mTitle + ",mServerPath :" + mServerPath + ",mDlink:" + mDlink;
    }

    @Override
    protected boolean isAlbumVideo() {
        return false;
    }

    @Override
    public boolean isShareVideo() {
        return true;
    }

    @Override
    public IVideoOperation.VideoOperationType[] getVideoOperationTypes(FinalVideoPlayInfo playInfo) {
        // For isFeedByMyself the result is an empty array, returned before the short link is
        // checked.
        if (isFeedByMyself()) {
            return new IVideoOperation.VideoOperationType[0];
        }
        // Example: a null or empty mSurl gives only DOWNLOAD, and any non-empty mSurl gives
        // DOWNLOAD then SHARE.
        if (!TextUtils.isEmpty(mSurl)) {
            return new IVideoOperation.VideoOperationType[]{IVideoOperation.VideoOperationType.DOWNLOAD,
                    IVideoOperation.VideoOperationType.SHARE};
        } else {
            return new IVideoOperation.VideoOperationType[]{IVideoOperation.VideoOperationType.DOWNLOAD};
        }

    }

    @Override
    public void doDownloadOperation(Activity activity, VideoPlayerConstants.VideoPlayQuality quality) {
        // Without a network the user gets a toast and nothing is queued.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showToast(activity, 2132281074);
            return;
        }
        // The dlink, title, server path, uk and fsId must all be non-empty. If any one is empty
        // the method returns with no task and no toast. The share id is not checked.
        if (!TextUtils.isEmpty(mDlink) && !TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mServerPath)
                && !TextUtils.isEmpty(mUk) && !TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mFsId)) {
            String path = "";
            if (!TextUtils.isEmpty(mServerPath)) {
                // The CloudFile gets the URI-decoded server path, so an escape such as %20 becomes
                // a space.
                path = Uri.decode(mServerPath);
            }

            String log = " RF_DBG video download Uri.decode(resource.getPath()):" + Uri.decode(mServerPath);

            CloudFile cloudFile = new CloudFile();
            cloudFile.dlink = mDlink;
            cloudFile.filename = mTitle;
            cloudFile.size = mSize;
            cloudFile.path = path;
            try {
                // A non-numeric fsId makes Long.valueOf throw. The exception is caught and the id
                // stays as the no-argument CloudFile constructor left it, so the download is still
                // queued.
                cloudFile.id = Long.valueOf(mFsId);
            } catch (Exception e) {
                e.getMessage();
            }

            // The secret key is read once here and captured by the listener below. Every resource
            // it writes therefore uses the key as it was when this method ran.
            final String secretKey = Account.instance.getSecretKey();
            Account.instance.getAccessToken();

            DownloadableInfoGenerator infoGenerator =
                    new DownloadableInfoGenerator(activity, mUk, mShareId, null, false);

            TaskGenerator taskGenerator = new TaskGenerator();

            OnProcessListener processListener = new OnProcessListener() {

                @Override
                public void onStateChanged(int downloadState) {

                }

                @Override
                public void onProcessed(int errorCode, FileInfo fileInfo) {
                    // Only DownloadTask results are written. A null or other FileInfo is ignored,
                    // and onStateChanged does nothing.
                    if (fileInfo == null) {
                        return;
                    }

                    if (fileInfo instanceof DownloadTask) {
                        DownloadTask downloadTask = (DownloadTask) fileInfo;
                        // Passes the error code through together with the task's remote URL, local
                        // and parent paths, server MD5 and priority.
                        new TransferResourceWriter(secretKey).insertResource(activity, errorCode,
                                downloadTask.remoteUrl,
                                downloadTask.localPath, downloadTask.parentPath, downloadTask.serverMd5,
                                downloadTask.priority);
                    }
                }
            };

            RejectAddTaskListener rejectListener = new RejectAddTaskListener();

            DownloadProcessorFactory processorFactory = new DownloadProcessorFactory(infoGenerator, taskGenerator,
                    processListener, rejectListener);
            // The toast is shown as soon as the task is handed to the manager, not when the
            // download ends.
            new DownloadTaskManagerWrapper(activity).addTask(cloudFile, processorFactory, null, 0);
            ToastUtils.showAppToast(2132282631);
        }

    }

    @Override
    public CloudFile getFileWrapper() {
        // Unlike the download path, this CloudFile keeps the server path undecoded. Its dlink is
        // set after construction.
        CloudFile cloudFile = new CloudFile(mTitle, 0, mSize, mServerPath, "", mFsId);
        cloudFile.dlink = this.mDlink;
        return cloudFile;
    }

    @Override
    public int getType() {
        return 9;
    }

    @Override
    public ShareOption getShareFileOption(Context context) {
        // A null short link gives no option. Otherwise the result is a link share (file share off)
        // pointing at mSurl.
        if (mSurl == null) {
            return null;
        }
        ShareOption.Builder shareoptBuilder = new ShareOption.Builder(context);
        shareoptBuilder.setLink(mSurl);
        shareoptBuilder.setFileShare(false);
        return shareoptBuilder.build();
    }
}
