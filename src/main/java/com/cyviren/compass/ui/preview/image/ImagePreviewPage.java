/*
 * Runs one image page of the preview pager: it inflates the page, hands the photo to the preview
 * listener for loading, and offers the original when the host is ImagePagerActivity and the
 * original exists remotely but is not complete on disk. Tapping the panel queues a download task.
 * A cursor loader keyed by the page position watches that task's row, matched by server MD5, and
 * drives the progress, the cancellation and a reload once the download ends. A local screen-state
 * broadcast re-evaluates the mask. attach must run first because it sets the activity that every
 * step uses, and onDestroy releases the loader and the receiver.
 */
package com.cyviren.compass.ui.preview.image;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.valnetec.drive.R;
import com.jaldevel.drive.base.network.NetworkUtils;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.db.preview.contract.PreviewContract;
import com.jaldevel.drive.kernel.architecture.db.DbCursorLoader;
import com.jaldevel.drive.kernel.architecture.db.cursor.CursorUtils;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.base.settings.DownloadPathUtils;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.preview.image.PreviewItem;
import com.cyviren.compass.statistics.BroadcastStat;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.transfer.db.DownloadCloudFilesQuery;
import com.cyviren.compass.transfer.task.DownloadTask;
import com.cyviren.compass.util.FileSizeFormatter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ImagePreviewPage extends BasePreviewView implements LoaderManager.LoaderCallbacks<Cursor> {
    private View originalPanel;
    private ProgressBar progressBar;
    private TextView originalSizeText;
    private TextView downloadProgressText;
    private ImageView closeButton;

    /**
     * -1 means no download task is known. onLoadFinished sets it from the row's _id and
     * cancelOriginalDownload resets it, so the two start methods use it to choose between retrying
     * a task and creating one.
     */
    private int taskId = -1;
    private ImagePreviewPage.ScreenStateReceiver screenStateReceiver;
    private PreviewItem dataSource;

    public ImagePreviewPage(PreviewItem item, int position, IPreviewListener previewListener) {
        super(position, previewListener);
        this.dataSource = item;
    }

    /**
     * Retries an existing task, so it does nothing until the loader has reported an id, and it
     * does nothing while offline. onLoadFinished calls it for state 105.
     */
    private void startOriginalDownload() {
        if (this.taskId == -1) {
            return;
        }
        if (!NetworkUtils.isConnected(activity)) {
            return;
        }

        DownloadCloudFilesQuery delegate = new DownloadCloudFilesQuery(Account.instance.getSecretKey());
        String secretKey = Account.instance.getSecretKey();
        delegate.retryDownloadTask(activity.getContentResolver(),
                PreviewContract.getDownloadTasksUri(secretKey, true),
                taskId, 100, 0);
    }

    private void setMaskVisible(boolean isShow) {
        originalPanel.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void refreshOriginalState() {
        cancelOriginalDownload();
        showOriginalPrompt();
    }

    /**
     * Derives a percentage from offset_size over size. An offset of 512 of 2048 gives a rate of
     * 25.0, shown as "25.0" in the text and as 25 on the bar. A negative total leaves the views
     * untouched.
     */
    private void updateDownloadProgress(Cursor cursor) {
        long offSize = cursor.getLong(cursor.getColumnIndex("offset_size"));
        long totalSize = cursor.getLong(cursor.getColumnIndex("size"));
        String msg = "onLoadFinished 开始下载: offSize: " + offSize + ",totalSize: " + totalSize;
        if (totalSize < 0L) {
            return;
        }
        double rate = offSize * 1.0 / totalSize * 100;
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale is.
        String originalText = MessageFormat.format(activity.getString(R.string.original_download_progress),
                String.format(Locale.ENGLISH, "%.1f", rate));

        originalSizeText.setVisibility(View.INVISIBLE);
        downloadProgressText.setText(originalText);
        downloadProgressText.setVisibility(View.VISIBLE);

        progressBar.setProgress((int) rate);
        // 下载中显示取消按钮
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Runs for state 110. The mask goes before the listener reloads the image, then onDestroy
     * drops the loader and receiver and clears activity, so the page stops tracking the task.
     */
    private void onOriginalDownloaded() {
        // 预览前，将蒙版关掉
        setMaskVisible(false);
        previewListener.loadImage(this, position, dataSource);
        // 关闭监听
        onDestroy();
    }

    /**
     * Creates a task only when none is known, and shows a toast when offline. A non-empty dlink
     * replaces the file path and sets linkType to 4. The target is the preview dir plus the remote
     * path, the same path isOriginalImageLocal checks, and the task is wifi-only.
     */
    private void startOriginalDownload2() {
        if (this.taskId != -1) {
            return;
        }
        if (!NetworkUtils.isConnected(activity)) {
            ToastUtils.showToast(R.string.network_exception_message);
            return;
        }
        CloudFile cloudFile = dataSource.getCloudFile();
        String fileUrl = cloudFile.getFilePath();
        int linkType = 1;// 1:默认，4：使用dlink
        if (!TextUtils.isEmpty(cloudFile.dlink)) {
            fileUrl = cloudFile.dlink;
            linkType = 4;
        }
        String localPath = DownloadPathUtils.getPreviewDownloadDir() + cloudFile.getFilePath();
        String msg = "localPath: " + localPath;
        DownloadTask task = new DownloadTask(RFileFactoryKt.toRFile(localPath),
                fileUrl, cloudFile.getSize(),
                cloudFile.getServerMD5(),
                Account.instance.getSecretKey(),
                Account.instance.getAccessToken());
        task.setWifiOnly(true);
        // 设置链接方式
        task.setLinkType(String.valueOf(linkType));
        DownloadCloudFilesQuery query = new DownloadCloudFilesQuery(Account.instance.getSecretKey());
        Uri downloadTaskUri = query.addDownloadTask(activity.getContentResolver(), task, true, true);

        if (downloadTaskUri != null) {
            long taskId = ContentUris.parseId(downloadTaskUri);
            String downloadTaskUriString = "downloadTaskUri id: " + taskId;
        }
    }

    /**
     * Runs on each screen-state broadcast. The mask shows only if the activity allows it and the
     * original is remote and not fully on disk. Any other host is ignored.
     */
    private void updateMaskVisibility() {
        if (!(activity instanceof ImagePagerActivity)) {
            return;
        }

        boolean canShowMask = ((ImagePagerActivity) activity).getIsShowMask();
        setMaskVisible(canShowMask && hasOriginalImage() && !isOriginalImageLocal());
    }

    /**
     * The null check keeps the receiver registered at most once per page.
     */
    private void registerScreenReceiver() {
        if (this.screenStateReceiver != null) {
            return;
        }

        this.screenStateReceiver = new ImagePreviewPage.ScreenStateReceiver(this);
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction("action_screen_state_change");
        LocalBroadcastManager.getInstance(activity).registerReceiver(screenStateReceiver, screenFilter);
    }

    /**
     * Cancels the known task and forgets its id, so a later tap can create a new one. With no
     * task, or once onDestroy has cleared activity, it returns and leaves taskId as it is.
     */
    private void cancelOriginalDownload() {
        if (this.taskId == -1) {
            return;
        }

        String msg = "mOriginalClose: cancel, taskId: " + this.taskId;
        ArrayList<Integer> list = new ArrayList<>();
        list.add(this.taskId);
        DownloadCloudFilesQuery query = new DownloadCloudFilesQuery(Account.instance.getSecretKey());
        if (activity == null) {
            return;
        }
        query.cancelDownloadTasks(activity.getContentResolver(), true, list, true);
        this.taskId = -1;
    }

    /**
     * The loader id is the page position, so each page has its own loader in the activity's
     * LoaderManager. An existing loader under that id is restarted, so its query runs again.
     */
    private void initLoader2() {
        Loader loader = LoaderManager.getInstance(activity).getLoader(position);

        if (loader == null) {
            LoaderManager.getInstance(activity)
                    .initLoader(position, null, this);
        } else {
            LoaderManager.getInstance(activity)
                    .restartLoader(position, null, this);
        }
    }

    /**
     * Replaces the base createView hook and needs the activity from attach. The failed views are
     * bound right after inflation because showFailedView and showLoadError use them.
     */
    @Override
    protected void onCreateView(FragmentActivity activity) {
        itemView = View.inflate(activity, R.layout.preview_item_pager_image, null);
        itemView.setTag(Integer.valueOf(position));
        itemView.setTag(R.id.TAG_IMAGE_PREVIEW_VIEW, this);
        photoView = itemView.findViewById(R.id.image);
        initFailedViews();
        loadingView = itemView.findViewById(R.id.image_loading);
        if (loadingView instanceof LottieAnimationView) {
            ((LottieAnimationView) loadingView).setSafeMode(true);
        }
        previewListener.bindViewListeners(this, photoView, bottomDrawer);

        // A selected item only shows the loading view here. The others play the enter animation
        // and start loading at once.
        if (this.dataSource.isSelected()) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            previewListener.playEnterAnimationIfNeeded(position, this, dataSource);
            previewListener.loadImage(this, position, dataSource);
        }

        originalPanel = itemView.findViewById(R.id.original_image_panel);
        progressBar = itemView.findViewById(R.id.original_image_progress);
        originalSizeText = itemView.findViewById(R.id.original_image_text);
        downloadProgressText = itemView.findViewById(R.id.original_image_down_progress);
        closeButton = itemView.findViewById(R.id.original_close);
        // The panel, loader and receiver are set up only for this host and a remote original that
        // is not yet complete locally; otherwise the panel stays hidden. This is also why the cast
        // in showOriginalPrompt holds.
        if (activity instanceof ImagePagerActivity
                && hasOriginalImage()
                && !isOriginalImageLocal()
        ) {
            showOriginalPrompt();
            initLoader2();
            bindClickListeners();
            registerScreenReceiver();
        } else {
            setMaskVisible(false);
        }
    }

    @Override
    public void showOtherErrorIfNeeded() {
        showHeicBadgeIfHeic(dataSource.getFileName());
    }

    /**
     * Resets the panel to its idle prompt: the formatted size, an empty bar, and no cancel button
     * or progress text. Every caller runs after onCreateView has confirmed an ImagePagerActivity
     * host.
     */
    private void showOriginalPrompt() {
        long size = dataSource.getCloudFile().size;
        String sizeStr = FileSizeFormatter.formatSize(size, 1);
        originalSizeText.setText(activity.getString(R.string.original_prompt, sizeStr));

        originalSizeText.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);

        closeButton.setVisibility(View.GONE);
        downloadProgressText.setVisibility(View.GONE);
        setMaskVisible(((ImagePagerActivity) activity).getIsShowMask());
    }

    /**
     * A tap on the panel does nothing but report while a task is known. Both taps are reported as
     * statistics events.
     */
    private void bindClickListeners() {
        originalPanel.setOnClickListener((v) -> {
            startOriginalDownload2();
            StatisticsReporter.reportEvent("photo_preview_origin_picture_view_action");
        });
        closeButton.setOnClickListener((v) -> {
            cancelOriginalDownload();
            StatisticsReporter.reportEvent("photo_preview_origin_picture_view_cancel_action");
        });
    }

    /**
     * Counts as local only when the length matches the cloud size. A partial copy of 400 bytes of
     * a 1000-byte original is not local, so the panel still shows.
     */
    @Override
    public boolean isOriginalImageLocal() {
        String localPath = DownloadPathUtils.getPreviewDownloadDir() + dataSource.getCloudFile().getFilePath();
        File file = new File(localPath);
        return file.exists() && file.length() == dataSource.getCloudFile().getSize();
    }

    @Override
    public boolean matchesType(int dirMode) {
        return this.dataSource.matchesType(dirMode);
    }

    @Override
    public boolean hasOriginalImage() {
        return dataSource.getCloudFile() != null
                && !TextUtils.isEmpty(dataSource.getCloudFile().getFilePath())
                && !TextUtils.isEmpty(dataSource.getCloudFile().getServerMD5());
    }

    @Override
    public void showFailedView() {
        switchToFailedView();
    }

    /**
     * Selects download rows whose file_md5 equals this item's server MD5, with the columns that
     * onLoadFinished and updateDownloadProgress read.
     */
    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        Uri uri = PreviewContract.buildPreviewUri(Account.instance.getSecretKey());
        String[] projection = new String[]{"offset_size", "size", "rate", "state", "extra_info_num", "extra_info",
                "_id", "file_md5"};
        String serverMD5 = dataSource.getCloudFile().getServerMD5();
        String selection = "file_md5=?";
        String[] selectionArgs = new String[]{serverMD5};
        return new DbCursorLoader(activity, uri, projection, selection, selectionArgs, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (data == null || !CursorUtils.moveToFirst(data)) {
            showOriginalPrompt();
            return;
        }

        // taskId is taken from the first row before its MD5 is compared. A row with another MD5
        // changes no views.
        this.taskId = data.getInt(data.getColumnIndex("_id"));
        String serverMD5 = data.getString(data.getColumnIndex("file_md5"));
        if (!TextUtils.equals(dataSource.getCloudFile().getServerMD5(), serverMD5)) {
            return;
        }

        // State 110 reloads the image and ends tracking. 105 shows progress and retries. 100 and
        // 104 only show progress. 106 cancels the task and restores the prompt. Any other state
        // changes nothing on screen.
        int state = data.getInt(data.getColumnIndex("state"));
        switch (state) {
            case 110:
                onOriginalDownloaded();
                break;
            case 105:
                updateDownloadProgress(data);
                startOriginalDownload();
                break;
            case 100:
                updateDownloadProgress(data);
                break;
            case 104:
                updateDownloadProgress(data);
                break;
            case 106:
                int extraInt = data.getInt(data.getColumnIndex("extra_info_num"));
                String msg = "onLoadFinished errorNumber =" + extraInt + ", state: " + state;
                refreshOriginalState();
                break;
            default:
                extraInt = data.getInt(data.getColumnIndex("extra_info_num"));
                msg = "onLoadFinished errorNumber =" + extraInt + ", state: " + state;
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**
     * The activity guard makes a second call, such as the one after onOriginalDownloaded, do
     * nothing.
     */
    @Override
    public void onDestroy() {
        if (activity != null) {
            LoaderManager.getInstance(activity).destroyLoader(position);
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.screenStateReceiver);
            this.activity = null;
        }
    }

    @Override
    public void onPageSelected() {

    }

    @Override
    public void onPageUnselected() {

    }

    @Override
    public void onPageRelease() {

    }

    /**
     * 用于监听屏幕状态变化广播
     */
    private static class ScreenStateReceiver extends BroadcastReceiver {
        /**
         * The weak reference keeps the broadcast registration from holding the page. Once the page
         * is collected, a broadcast changes nothing.
         */
        private WeakReference<ImagePreviewPage> galleryRef;

        ScreenStateReceiver(ImagePreviewPage gallery) {
            this.galleryRef = new WeakReference<>(gallery);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any Throwable goes to GaeaExceptionCatcher instead of leaving onReceive.
            try {
                if (TextUtils.equals(intent.getAction(), "action_screen_state_change")) {
                    BroadcastStat.reportReceive(intent.getAction());

                    ImagePreviewPage gallery = galleryRef.get();
                    if (gallery == null) {
                        return;
                    }
                    gallery.updateMaskVisibility();
                }
            } catch (Throwable e) {
                GaeaExceptionCatcher.handler(e);
            }
        }
    }
}
