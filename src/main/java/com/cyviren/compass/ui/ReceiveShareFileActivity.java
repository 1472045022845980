/*
 * Takes files or text that other apps hand over through VIEW, SEND or SEND_MULTIPLE intents and
 * uploads them to the cloud drive. onCreate first requires a valid session; without one it detours
 * through login with request code 2 and resumes in onActivityResult. It then lets
 * handleFbTkInsShareUrl route a matching shared URL to search, gathers readable URIs, and may open
 * a local file in a player or viewer instead. Otherwise shareFilesFromOther fills mUploadfiles and
 * a default destination and starts the folder picker. The picker's result triggers doUpload, whose
 * result receiver closes the activity. mUploadfiles is the state carried between those two steps.
 */
package com.cyviren.compass.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.component.ApisKt;
import com.jaldevel.drive.kernel.system.FileUriProvider;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.system.device.storage.CacheDirProvider;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.permission.request.PermissionChecker;
import com.jaldevel.drive.transfer.task.IUploadTaskManager;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity;
import com.cyviren.compass.files.upload.SAFResultKt;
import com.cyviren.compass.login.ui.activity.AccountWebViewActivity;
import com.cyviren.compass.network.search.sniffer.UrlUtilsKt;
import com.cyviren.compass.offlinedownload.ui.BTDownloadDialogActivity;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.transfer.base.ITransferInterceptor;
import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.base.TransferInfo;
import com.cyviren.compass.transfer.base.UploadRequest;
import com.cyviren.compass.transfer.task.database.TransferOptions;
import com.cyviren.compass.ui.model.FileTypeStatHelper;
import com.cyviren.compass.ui.preview.DocumentFileTypes;
import com.cyviren.compass.ui.preview.playback.AudioPlaybackLauncher;
import com.cyviren.compass.ui.transfer.UploadFileFilter;
import com.cyviren.compass.util.OverSizeVideoUtilKt;
import com.cyviren.compass.util.TPFileMover;
import com.cyviren.compass.vip.VipInfoManager;
import com.cyviren.compass.vip.scene2.UploadVideoGuideStrategy;

import app.search.launch.SearchLauncher;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <b>应用集成了其他应用分享的功能</b><br/>
 * <br/>
 */
public class ReceiveShareFileActivity extends BaseActivity implements Processor.OnAddTaskListener {
    private static final String TAG = "ReceiveShareFileActivity";
    /**
     * Int destination code, read only when EXTRA_UPLOAD_DIR_STRING is absent, and mapped to a path
     * by getRemoteDir.
     */
    private static final String EXTRA_UPLOAD_DIR = "uploaddir";
    /**
     * Literal remote path. Its presence takes priority over the int extra, and the value "default"
     * becomes the root "/".
     */
    private static final String EXTRA_UPLOAD_DIR_STRING = "uploaddir_string";

    // 待上传的文件
    private ArrayList<Uri> mUploadfiles = new ArrayList<>();
    /**
     * Copies Word or PowerPoint files to a local path asynchronously before they are opened as
     * documents.
     */
    private TPFileMover mTPFileMover = new TPFileMover();

    // 上传目录：根目录
    private static final int DEST_DIR_ROOT = 0;
    // 上传目录：图片
    private static final int DEST_DIR_IMAGE = 0x1;
    // 上传目录：视频
    private static final int DEST_DIR_VIDEO = 0x2;
    // 上传目录：文档
    private static final int DEST_DIR_DOC = 0x3;
    // 上传目录：音乐
    private static final int DEST_DIR_MUSIC = 0x4;

    /**
     * 为选择目录页面使用
     */
    private static final int REQUEST_CODE_SELECT_PATH = 0x3E8;

    /**
     * Separates SAF URIs from others, so that SAF URIs are kept only when readable.
     */
    private final FileUriProvider uriUtils = new FileUriProvider();

    private static final String CREATE_TXT_FILE_NAME_PREFIX = "myfile";
    private static final String CREATE_TXT_FILE_NAME_SUFFIX = ".txt";

    /**
     * Upload result receiver that closes the activity whether the upload succeeds or fails. It
     * holds the activity through a WeakReference, so a pending result does not keep a destroyed
     * activity reachable.
     */
    private static final class TaskResultReceiver extends com.cyviren.compass.transfer.task.TaskResultReceiver {
        private final WeakReference<Activity> mActivityReference;

        public TaskResultReceiver(Activity activity, Handler handler) {
            super(activity, handler);
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleSuccess(@NonNull Object message) {
            finish();
        }

        @Override
        public void handleFailed(@NonNull Object message) {
            finish();
        }

        private void finish() {
            Activity activity = mActivityReference.get();
            // Skips an activity that has already been collected or is already finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.finish();
        }
    }

    @Override
    protected int getLayoutId() {
        // No layout is supplied through this hook; onCreate sets R.layout.welcome directly.
        return 0;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every step runs inside this try, so any Throwable, even one from super.onCreate, goes to
        // GaeaExceptionCatcher instead of leaving onCreate.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.welcome);
            final Intent intent = getIntent();
            if (intent != null && (Intent.ACTION_VIEW.equals(intent.getAction()) ||
                    Intent.ACTION_SEND.equals(intent.getAction()) ||
                    Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))) {

                // The login page is started with request code 2. onActivityResult resumes the
                // share flow on RESULT_OK and finishes otherwise.
                if (!Account.INSTANCE.hasValidSession()) { //未登录
                    final Intent login = AccountWebViewActivity.Companion.createIntent(this, 0, false);
                    startActivityForResult(login, 2);
                    return;
                }
                // A matched URL goes to search, and the activity closes without uploading
                // anything.
                if (handleFbTkInsShareUrl()) {
                    finish();
                    return;
                }
                final List<Uri> files = checkUris(getIntent());
                if (files.isEmpty()) {
                    ToastUtils.showToast(this, R.string.unknow_errcode);
                    finish();
                    return;
                }
                // Applies only when the caller set the open-local flag. A true return means a
                // player or viewer was started, so the upload flow is skipped.
                if (checkIsOpenLocalFile(intent, files)) {
                    finish();
                    return;
                }

                // Any failure while preparing the upload closes the activity; both catch branches
                // do the same thing.
                try {
                    shareFilesFromOther(intent, files);
                } catch (ClassCastException ex) {
                    finish();
                } catch (Exception e) {
                    finish();
                }
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * Collects candidate URIs per action: VIEW uses getData, SEND only the ClipData, and
     * SEND_MULTIPLE the ClipData followed by EXTRA_STREAM entries not already present. Every
     * source passes through the SAF readability filter. A null intent or an unsupported action
     * gives an empty list, and an exception keeps whatever was gathered before it.
     */
    private List<Uri> checkUris(Intent intent) {
        List<Uri> uris = new ArrayList<Uri>();
        if (intent == null) {
            return uris;
        }

        try {
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri data = intent.getData();
                ArrayList<Uri> uriList = new ArrayList<>();
                // A VIEW without data names no file (the list stays empty).
                if (data != null) {
                    uriList.add(data);
                }
                uris.addAll(getUriFromExtraStream(uriList));
            } else if (Intent.ACTION_SEND.equals(action)) {
                uris.addAll(getUriFromClipData(intent.getClipData()));
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                uris.addAll(getUriFromClipData(intent.getClipData()));
                // For example, ClipData [a, b] with EXTRA_STREAM [b, c] yields [a, b, c].
                for (Uri streamUri : getUriFromExtraStream(intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM))) {
                    if (!uris.contains(streamUri)) {
                        uris.add(streamUri);
                    }
                }
            }

        } catch (Exception e) {
            // 解析失败时返回已经解析出的 uri
        }
        return uris;
    }

    /**
     * Keeps each clip item's URI except SAF URIs that SAFResultKt reports as unreadable; the order
     * follows the clip items.
     */
    private ArrayList<Uri> getUriFromClipData(ClipData clipData) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (clipData != null && clipData.getItemCount() > 0) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                final ClipData.Item item = clipData.getItemAt(i);
                final Uri source = item.getUri();
                if (uriUtils.isSafUri(getApplicationContext(), source)) {
                    // SAF uri 需可访问才加入
                    if (SAFResultKt.isUriReadable(this, source)) {
                        uris.add(source);
                    }
                } else {
                    uris.add(source);
                }
            }
        }
        return uris;
    }

    /**
     * Applies the same filter as getUriFromClipData to a list source; a null or empty list gives
     * an empty result.
     */
    private ArrayList<Uri> getUriFromExtraStream(List<Uri> sourceUris) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (sourceUris != null && sourceUris.size() > 0) {
            for (Uri source : sourceUris) {
                if (uriUtils.isSafUri(getApplicationContext(), source)) {
                    // SAF uri 需可访问才加入
                    if (SAFResultKt.isUriReadable(this, source)) {
                        uris.add(source);
                    }
                    continue;
                } else {
                    uris.add(source);
                }
            }
        }
        return uris;
    }

    /**
     * 是否open 本地 local file or audio
     */
    private boolean checkIsOpenLocalFile(Intent intent, List<Uri> fileslist) {
        // Set by callers that want the file opened rather than uploaded; absent means false.
        boolean isOpenLocalFile = intent.getBooleanExtra("com.jaldevel.drive.extra.EXTRA_IS_OPEN_LOCAL", false);
        if (!isOpenLocalFile) {
            return false;
        }
        // Only the first URI decides the handler, so the list must be non-empty, which both
        // callers of this flow check first. Audio still receives the whole list.
        Uri fileUri = fileslist.get(0);
        if (fileUri == null) {
            return false;
        }

        RFile openFile = RFileFactoryKt.toRFile(fileUri.toString());
        // Checks run in order: audio, video, BT, then office document. The first match wins and
        // returns true.
        if (FileType.isCanPlayMusic(openFile.getExtension())) {
            openLocalAudio(fileslist);
            return true;
        }
        if (FileType.isVideo(openFile.getExtension())) {
            ApisKt.openDirectoryInPreview(this, openFile.getUriString());
            return true;
        }

        // The BT test uses the URI path rather than the RFile extension, and needs a non-null
        // path.
        if (fileUri.getPath() != null && FileType.isBT(fileUri.getPath())) {
            // open BT file with the offline download dialog
            BTDownloadDialogActivity.startActivity(this, fileUri);
            return true;
        }

        if (DocumentFileTypes.isOfficeDocument(openFile.getExtension())) {
            // The statistic type string is computed before branching so the async callback can use
            // it.
            String fileType = "" + FileTypeStatHelper.getFileTypeStat(openFile.name());
            if (DocumentFileTypes.isWordOrPpt(openFile.name())) {
                // Word and PowerPoint files are first moved to a local path by TPFileMover, and
                // the page opens only when the callback receives a non-empty path. Other office
                // types open directly from the URI string.
                mTPFileMover.moveTPDocumentAsync(this, openFile.toUri(), path -> {
                    if (!TextUtils.isEmpty(path)) {
                        openDocumentPage(path, fileType);
                    }
                    return null;
                });
            } else {
                openDocumentPage(fileUri.toString(), fileType);
            }
            return true;
        }
        return false;
    }

    private void openLocalAudio(List<Uri> fileUri) {
        new AudioPlaybackLauncher().playUris(this, fileUri);
    }

    /**
     * Takes only SEND intents whose non-empty EXTRA_TEXT passes UrlUtilsKt.isFbTkInsShareUrl. It
     * starts SearchLauncher with that URL and reports a statistics event.
     */
    private boolean handleFbTkInsShareUrl() {
        if (!Intent.ACTION_SEND.equals(getIntent().getAction())) {
            return false;
        }
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return false;
        }
        String shareUrl = extras.getString("android.intent.extra.TEXT");
        if (!TextUtils.isEmpty(shareUrl) && UrlUtilsKt.isFbTkInsShareUrl(shareUrl)) {
            SearchLauncher.INSTANCE.startSearch(this, "", shareUrl, false);
            StatisticsReporter.reportEvent("third_app_share_to_global_search", shareUrl);
            return true;
        }
        return false;
    }

    private void openDocumentPage(String filePath, String fileType) {
        // Reports the file type statistic, then opens the document page.
        StatisticsReporter.reportEventWithValue("launch_from_open_local_file_type", fileType);
        openPlayDocumentPage(filePath);
    }

    private void openPlayDocumentPage(String filePath) {
        // The path travels as EXTRA_TEXT in a bundle to a DialogEmptyContainerActivity hosting
        // PlayDocumentFragment.
        Bundle bundle = new Bundle();
        bundle.putString(Intent.EXTRA_TEXT, filePath);
        DialogEmptyContainerActivity.Companion.start(this, "PlayDocumentFragment", bundle);
    }

    // 处理分享过来的文件，来自其他app的请求
    private void shareFilesFromOther(final Intent intent, final List<Uri> files) {

        // 上传路径有两种传递方式，一种直接传递路径字符串，另一种传递一个int值，根据值确定路径
        String mUploadloadDir;
        String extraUploadDirString = intent.getStringExtra(EXTRA_UPLOAD_DIR_STRING);

        // Replaces any earlier list rather than appending to it; onActivityResult later uploads
        // exactly this list.
        mUploadfiles = new ArrayList<>();
        mUploadfiles.addAll(files);

        // 直接传递了目标路径
        if (intent.hasExtra(EXTRA_UPLOAD_DIR_STRING)) {
            // default 表示根目录
            if ("default".equals(extraUploadDirString)) {
                extraUploadDirString = "/";
            }
            mUploadloadDir = extraUploadDirString;
        } else {
            // For example, uploaddir=3 maps to the documents folder; a missing extra gives
            // DEST_DIR_ROOT and therefore "/".
            final int extraUploadDir = intent.getIntExtra(EXTRA_UPLOAD_DIR, DEST_DIR_ROOT);
            mUploadloadDir = getRemoteDir(extraUploadDir);
        }
        // For SEND, the shared text is saved into a new cache .txt file and uploaded alongside any
        // URIs. If that file cannot be created, a toast is shown and the whole share is abandoned.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String shareText = extras.getString("android.intent.extra.TEXT");
                if (shareText != null) {
                    Uri uri = PathUtils.getUriFromPath(createFileByName(shareText));
                    if (uri != null) {
                        mUploadfiles.add(uri);
                    } else {
                        ToastUtils.showToast(this, R.string.unknow_share_url);
                        finish();
                        return;
                    }
                }
            }
        }

        if (mUploadfiles.isEmpty()) {
            ToastUtils.showToast(this, R.string.unknow_errcode);
            finish();
        } else {
            Bundle bundle = new Bundle(4);
            // VIP users go straight to the folder picker. Others first pass through deduplication
            // and an all-video check, so the picker can receive video counts.
            if (VipInfoManager.isVip()) {
                gotoSelectFolder(bundle, mUploadloadDir);
            } else {
                // 去重
                final String uploadloadDir = mUploadloadDir;
                // The callbacks nest: deduplicate, then isAllVideo on the deduplicated list, then
                // countOverSizeVideos only when all items are videos.
                OverSizeVideoUtilKt.deduplicate(mUploadfiles, files1 -> {

                    //是否都是视频
                    OverSizeVideoUtilKt.isAllVideo(files1, isAllVideos -> {
                        if (isAllVideos) {
                            // Counted on the deduplicated list. For example, three shared videos
                            // with one over the size limit put 3 and 1 into the bundle.
                            int allVideosCount = files1.size();
                            OverSizeVideoUtilKt.countOverSizeVideos(files1, overSizeCount -> {
                                bundle.putInt("upload_all_video_count", allVideosCount);
                                bundle
                                    .putInt("upload_all_video_over_size_count",
                                            overSizeCount);
                                gotoSelectFolder(bundle, uploadloadDir);
                                return null;
                            });
                            return null;
                        }

                        // Mixed or non-video selections open the picker without the count extras.
                        gotoSelectFolder(bundle, uploadloadDir);
                        return null;
                    });
                    return null;
                });


            }

        }


    }

    /**
     * STYLE_TYPE and the default destination, wrapped in a CloudFile, configure
     * SelectFolderActivity. The chosen folder comes back under the same SELECT_PATH key in
     * onActivityResult.
     */
    private void gotoSelectFolder(Bundle bundle, String mUploadloadDir) {
        bundle.putInt("STYLE_TYPE", 103);
        bundle.putParcelable("SELECT_PATH", new CloudFile(mUploadloadDir));
        Intent intent = new Intent(this, SelectFolderActivity.class).putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_SELECT_PATH);
    }

    /**
     * Writes the shared text to a timestamped file in the cache directory and returns its path. It
     * returns null when creating or writing throws or when closing fails, and that null makes
     * shareFilesFromOther abort.
     */
    private String createFileByName(String content) {
        FileWriter writer = null;
        final String folder = CacheDirProvider.getCacheDir().getAbsolutePath();
        final String fileName = getNewTextFileName();
        String filePath = folder + PathUtils.SEPARATOR + fileName;
        try {
            File file = new File(filePath);
            // An existing file with the same name is reused, and FileWriter then replaces its
            // contents.
            if (!file.exists()) {
                file.createNewFile();
            }
            writer = new FileWriter(file);
            writer.write(content);
            writer.flush();
        } catch (Exception e) {
            return null;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.getMessage();
                    filePath = null;
                }
            }
        }
        return filePath;
    }

    /**
     * The name is the prefix, a twelve-digit timestamp from two-digit year down to seconds, and
     * .txt, so names differ only from one second to the next.
     */
    private String getNewTextFileName() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmss");
        long time = System.currentTimeMillis();
        return CREATE_TXT_FILE_NAME_PREFIX
                + simpleDateFormat.format(new Date(time))
                + CREATE_TXT_FILE_NAME_SUFFIX;
    }

    private void doUpload(ArrayList<Uri> files, String destDir) {

        // The session is checked again because the folder picker step lies between the first check
        // and this upload.
        if (!Account.INSTANCE.hasValidSession()) {
            ToastUtils.showToast(getApplicationContext(), R.string.transfer_err_reponse_error);
            finish();
            return;
        }


        // 上传
        TransferOptions options = new TransferOptions(Account.INSTANCE.getSecretKey(), Account.INSTANCE.getAccessToken(), this);
        // The request carries the URIs, the destination path and an UploadFileFilter built from
        // the file count.
        UploadRequest request = new UploadRequest(files, new UploadFileFilter(files.size()), destDir, 1);
        StatisticsLogForMutilFields.getInstance().updateCount("open_in_other_app_file_count", files.size());
        // The service comes back untyped. A different type would throw ClassCastException, which
        // is caught by onActivityResult's Throwable handler.
        IUploadTaskManager taskManager = (IUploadTaskManager) getService1("upload_service");
        taskManager.addTask(request, options,
                new TaskResultReceiver(this, new Handler()),
                new ITransferInterceptor() {
                    @Override
                    public void onIntercept(@NonNull TransferInfo transferInfo) {
                        // Runs for each transfer with its task id and upload type.
                        new UploadVideoGuideStrategy().onUploadStart(transferInfo.getTaskId(), ReceiveShareFileActivity.this, transferInfo.getUploadType());
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Maps DEST_DIR_* codes to fixed remote folder paths. For example, 2 gives "/我的视频", while 0 or
     * any unlisted value gives "/".
     */
    private String getRemoteDir(int destDir) {
        String remoteDir;
        switch (destDir) {
            case DEST_DIR_VIDEO:
                remoteDir = "/我的视频";
                break;
            case DEST_DIR_DOC:
                remoteDir = "/我的文档";
                break;
            case DEST_DIR_MUSIC:
                remoteDir = "/我的音乐";
                break;
            case DEST_DIR_IMAGE:
                remoteDir = "/我的照片";
                break;
            default:
                remoteDir = "/";
                break;
        }
        return remoteDir;
    }

    @Override
    public boolean onAddTask() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Login result: on RESULT_OK, the share flow restarts from the activity's intent.
            if (requestCode == 2) { //登录返回
                if (RESULT_OK == resultCode) {
                    if (handleFbTkInsShareUrl()) {
                        finish();
                        return;
                    }
                    final List<Uri> files = checkUris(getIntent());
                    if (files.isEmpty()) {
                        ToastUtils.showToast(this, R.string.unknow_errcode);
                        finish();
                        return;
                    }

                    try {
                        shareFilesFromOther(getIntent(), files);
                    } catch (ClassCastException ex) {
                        finish();
                    } catch (Exception e) {
                        finish();
                    }
                } else {
                    finish();
                }

            } else if (requestCode == REQUEST_CODE_SELECT_PATH) {
                // A cancelled or data-less picker result closes the activity. A valid path with
                // queued files starts the upload, and TaskResultReceiver then closes the activity.
                if (resultCode == RESULT_OK && data != null) {
                    CloudFile path = data.getParcelableExtra("SELECT_PATH");
                    if (path != null && mUploadfiles != null && !mUploadfiles.isEmpty()) {
                        doUpload(mUploadfiles, path.getFilePath());
                    }
                } else {
                    finish();
                }
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // 跳转的时候不需要动画
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Calls requestPermission(11) on every resume, including returns from login and from
            // the folder picker.
            new PermissionChecker(this).requestPermission(11);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }
}
