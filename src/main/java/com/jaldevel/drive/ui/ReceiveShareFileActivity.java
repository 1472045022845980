/*
 * Receives files or text that other apps hand over through VIEW, SEND or SEND_MULTIPLE intents and
 * uploads them to a cloud folder the user picks. onCreate checks the action, sends logged-out
 * users to login, and sends supported share URLs to search. It collects and filters the shared
 * URIs, and may open a local preview instead of uploading. Otherwise shareFilesFromOther stores
 * the URIs in mUploadfiles and starts SelectFolderActivity. The picked folder comes back in
 * onActivityResult, which calls doUpload, and the upload receiver closes the activity when the
 * task succeeds or fails.
 */
package com.jaldevel.drive.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.component.ComponentNavigator;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.files.ui.localfile.selectpath.SelectFolderActivity;
import com.jaldevel.drive.files.upload.UploadResultHandler;
import com.jaldevel.drive.kernel.android.util.FileUriProvider;
import com.jaldevel.drive.kernel.android.util.file.FileNameUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.FileHashUtils;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.login.ui.activity.AccountWebViewActivity;
import com.jaldevel.drive.network.search.component.UrlOpener;
import com.jaldevel.drive.network.search.util.UrlChecker;
import com.jaldevel.drive.offlinedownload.ui.BTDownloadDialogActivity;
import com.jaldevel.drive.permission.request.PermissionRequester;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.transfer.base.ITransferInterceptor;
import com.jaldevel.drive.transfer.base.MultiUploadTask;
import com.jaldevel.drive.transfer.base.Processor;
import com.jaldevel.drive.transfer.base.TransferInterceptInfo;
import com.jaldevel.drive.transfer.task.IUploadTaskManager;
import com.jaldevel.drive.ui.preview.PreviewFileTypes;
import com.jaldevel.drive.ui.preview.audio.AudioPlayerLauncher;
import com.jaldevel.drive.ui.model.FileModelHelper;
import com.jaldevel.drive.ui.transfer.UploadCountCallback;
import com.jaldevel.drive.util.FileListUtils;
import com.jaldevel.drive.util.FileMover;
import com.jaldevel.drive.vip.VipManager;
import com.jaldevel.drive.vip.strategy.VipStrategy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 接收其他App分享过来的文件
 */

public class ReceiveShareFileActivity extends BaseActivity implements Processor.OnAddTaskListener {

    private static final String TAG = "ReceiveShareFileActivity";

    /**
     * Int extra choosing a category folder through getRemoteDir; it is read only when
     * EXTRA_UPLOAD_DIR_STRING is absent.
     */
    private static final String EXTRA_UPLOAD_DIR = "uploaddir";
    /**
     * 保存至网盘的哪个分类文件夹
     */
    private static final String EXTRA_UPLOAD_DIR_STRING = "uploaddir_string";

    /*--- 上传目录 --*/
    private static final int DEST_DIR_ROOT = 0; // 网盘根目录
    /**
     * These codes are the values of EXTRA_UPLOAD_DIR that getRemoteDir maps to fixed remote paths;
     * any other value falls back to the root.
     */
    private static final int DEST_DIR_IMAGE = 1; // 网盘图片目录
    private static final int DEST_DIR_VIDEO = 2; // 网盘视频目录
    private static final int DEST_DIR_DOC = 3; // 网盘文档目录
    private static final int DEST_DIR_MUSIC = 4; // 网盘音乐目录

    /**
     * Request code for the folder picker; onActivityResult uses it to tell the picker's result
     * from the login result, which uses code 2.
     */
    private static final int REQUEST_CODE_SELECT_PATH = 1000;

    /**
     * Suffix and prefix of the cache file that shared plain text is written to before upload.
     */
    private static final String CREATE_TXT_FILE_NAME_SUFFIX = ".txt";
    private static final String CREATE_TXT_FILE_NAME_PREFIX = "myfile";

    /**
     * Copies documents that PreviewFileTypes says must be copied before preview; it reports the
     * new path through a callback.
     */
    private FileMover mTPFileMover;
    /**
     * Shared URIs waiting for the user's folder choice; shareFilesFromOther replaces the list, and
     * the picker result uploads whatever it holds.
     */
    private ArrayList<Uri> mUploadfiles;

    /**
     * Tells local-file URIs apart from other URIs so that only local ones go through the
     * UploadResultHandler validity check.
     */
    private final FileUriProvider uriUtils;

    public ReceiveShareFileActivity() {
        super();
        mUploadfiles = new ArrayList<>();
        mTPFileMover = new FileMover();
        uriUtils = new FileUriProvider();
    }

    @Override
    protected int getLayoutId() {
        // Returns 0 because onCreate sets the dialog layout itself with setContentView.
        return 0;
    }

    @Override
    protected void onCreate(final Bundle arg0) {
        // All of onCreate is wrapped so that any Throwable goes to GaeaExceptionCatcher instead of
        // crashing the share flow.
        try {
            super.onCreate(arg0);
            DebugLog.d(TAG, "onVerifyOK");
            setContentView(R.layout.dlg_share);
            Intent intent = getIntent();

            // A missing intent or any other action returns here without calling finish.
            if (intent == null ||
                !(Intent.ACTION_VIEW.equals(intent.getAction()) ||
                    Intent.ACTION_SEND.equals(intent.getAction()) ||
                    Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))) {
                return;
            }

            // A logged-out user is sent to login first; onActivityResult then resumes the same
            // flow under request code 2.
            if (!AccountManager.AccountSession.isLoggedIn()) {
                startActivityForResult(AccountWebViewActivity.Companion.createIntent(this,
                                0, false),
                        2);
                return;
            }

            // Supported social share URLs are opened in search instead of being uploaded, so the
            // check runs before any URI parsing.
            if (handleFbTkInsShareUrl()) {
                finish();
                DebugLog.e(TAG, "intent handleFbTkInsShareUrl");
                return;
            }

            // Uses the filtered URIs; a SEND of plain text with no stream gives an empty list here
            // and ends with the invalid-parameter toast.
            List<Uri> list = checkUris(getIntent());
            if (list.isEmpty()) {
                ToastUtils.showToast(this, R.string.parameter_invalid);
                finish();
                return;
            }
            // With the open-local flag set, the file is previewed and never uploaded.
            if (checkIsOpenLocalFile(intent, list)) {
                finish();
                return;
            }

            // ClassCastException is caught separately, as when an extra holds an unexpected type;
            // both branches end the activity.
            try {
                shareFilesFromOther(intent, list);
            } catch (ClassCastException e) {
                DebugLog.e(TAG, "intent invalide", e);
                finish();
            } catch (Exception e) {
                DebugLog.w(TAG, "onVerifyOK", e);
                finish();
            }

            DebugLog.d(TAG, "shareFilesFromOther");
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * 检测是否需要去预览文件
     *
     * @param intent Intent
     * @param list   文件uri
     * @return true-已经响应了，false-没有响应
     */
    private boolean checkIsOpenLocalFile(Intent intent, List<Uri> list) {
        // Only callers that set this boolean extra get preview behavior; without it the share
        // always goes on to upload.
        boolean isOpenLocalFile = intent.getBooleanExtra("com.jaldevel.drive.extra.EXTRA_IS_OPEN_LOCAL", false);
        if (!isOpenLocalFile) {
            return false;
        }
        // Only the first URI picks the preview type; the audio branch still passes the whole list
        // to the player.
        Uri uri = list.get(0);
        if (uri == null) {
            return false;
        }

        RFile rFile = FileHashUtils.toRFile(uri.toString());
        // Branches are checked in order: playable audio, video, BT file (tested on the raw URI
        // path), then supported document. The first match wins, and an unmatched type returns
        // false and falls through to upload.
        if (FileType.isCanPlayMusic(rFile.getSuffix())) {
            openLocalAudio(list);
            return true;
        } else if (FileType.isVideo(rFile.getSuffix())) {
            ComponentNavigator.openLocalMedia(this, rFile.getPath());
            return true;
        } else if (uri.getPath() != null && FileType.isBT(uri.getPath())) {
            //如果此时有 添加bt文件 过来，就直接进入对应dialog页面
            BTDownloadDialogActivity.startActivity(this, uri);
            return true;
        } else if (PreviewFileTypes.isSupportedDocument(rFile.getSuffix())) {
            String prefix = FileModelHelper.getFileType(rFile.name());
            // Concatenating with an empty string turns a null type into the text "null", so the
            // statistics event always receives a string.
            String pv = "" + prefix;
            //类型需要做区分
            if (PreviewFileTypes.requiresCopy(rFile.name())) {
                // For types that need copying, the document page opens only after the asynchronous
                // move reports a non-empty local path; an empty path opens nothing. The method
                // still returns true, so onCreate finishes right away.
                mTPFileMover.moveFile(this, rFile.getLocalPath(), localPath -> {
                    if (!TextUtils.isEmpty(localPath)) {
                        openDocumentPage(localPath, pv);
                    }
                    return null;
                });
            } else {
                openDocumentPage(uri.toString(), pv);
            }
            return true;
        }
        return false;
    }

    private void openDocumentPage(String filePath, String flag) {
        // Logs the file-type flag before the document fragment is shown.
        StatisticsLogger.countEvent("launch_from_open_local_file_type", flag);
        openPlayDocumentPage(filePath);
    }

    private void openPlayDocumentPage(String filePath) {
        // The path is passed under EXTRA_TEXT to the PlayDocumentFragment hosted by
        // DialogEmptyContainerActivity.
        Bundle bundle = new Bundle();
        bundle.putString(Intent.EXTRA_TEXT, filePath);
        DialogEmptyContainerActivity.Companion.showFragment(this, "PlayDocumentFragment", bundle);
    }

    private void openLocalAudio(List<Uri> list) {
        new AudioPlayerLauncher().launch(this, list);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The post-create and post-resume hooks only forward to super, with throwables routed to
        // GaeaExceptionCatcher like the other lifecycle methods.
        try {
            super.onPostCreate(savedInstanceState);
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

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Runs on every resume, so the permission request is made again each time the activity
            // returns to the foreground.
            final PermissionRequester permissionRequester = new PermissionRequester(this);
            permissionRequester.requestPermissions(11);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Login result. On RESULT_OK it repeats onCreate's steps without the open-local
            // preview check; any other result closes the activity.
            if (requestCode == 2) {
                DebugLog.d(TAG, " onActivityResult REQUEST_LOGIN");
                if (RESULT_OK == resultCode) {
                    if (handleFbTkInsShareUrl()) {
                        finish();
                        DebugLog.e(TAG, "onActivityResult handleFbTkInsShareUrl");
                        return;
                    }
                    List<Uri> list = checkUris(getIntent());
                    if (list.isEmpty()) {
                        ToastUtils.showToast(this, R.string.parameter_invalid);
                        finish();
                        return;
                    }

                    try {
                        shareFilesFromOther(getIntent(), list);
                    } catch (ClassCastException e) {
                        DebugLog.e(TAG, "intent invalide", e);
                        finish();
                    } catch (Exception e) {
                        DebugLog.w(TAG, "onActivityResult", e);
                        finish();
                    }
                } else {
                    finish();
                }
            } else if (requestCode == REQUEST_CODE_SELECT_PATH) {
                DebugLog.d(TAG, " onActivityResult REQUEST_CODE_SELECT_PATH");
                if (resultCode == RESULT_OK && data != null) {
                    // The picker returns the chosen folder as a CloudFile under "SELECT_PATH". The
                    // upload uses the URIs stored before the picker was launched, and with none
                    // stored nothing is uploaded.
                    CloudFile cloudFile = data.getParcelableExtra("SELECT_PATH");
                    if (cloudFile != null && mUploadfiles != null && !mUploadfiles.isEmpty()) {
                        doUpload(mUploadfiles, cloudFile.getFilePath());
                    }
                } else {
                    // Cancelling or failing the folder picker closes the activity without
                    // uploading.
                    finish();
                }
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    private void doUpload(ArrayList<Uri> mUploadfiles, String uploadDir) {
        // Login is checked again because the session token and uid are read at upload time.
        if (AccountManager.AccountSession.isLoggedIn()) {
            com.jaldevel.drive.transfer.task.upload.session.Session session = new com.jaldevel.drive.transfer.task.upload.session.Session(
                    com.jaldevel.drive.account.AccountManager.AccountSession.getToken(), com.jaldevel.drive.account.AccountManager.AccountSession.getUid(), this);

            // One MultiUploadTask carries every URI, and UploadCountCallback is sized to the same
            // count.
            MultiUploadTask uploadTask = new MultiUploadTask(
                    mUploadfiles,
                    new UploadCountCallback(mUploadfiles.size()),
                    uploadDir,
                    1);

            JaldevelStatisticsLogForMutilFields.getInstance().logIntEvent("open_in_other_app_file_count",
                    mUploadfiles.size());

            // The cast assumes "upload_service" returns an IUploadTaskManager; a
            // ClassCastException would reach the Throwable handler in onActivityResult.
            IUploadTaskManager traManager = (IUploadTaskManager) getService1("upload_service");
            // The task result receiver closes this activity on success or failure, so the screen
            // stays open while the upload is queued.
            traManager.addUploadTask(uploadTask,
                    session,
                    new TaskResultReceiver(this, new Handler()),
                    new ITransferInterceptor() {

                        @Override
                        public void onPrepare() {

                        }

                        @Override
                        public void onIntercept(TransferInterceptInfo task) {
                            // Upload interceptions are passed to VipStrategy with their intercept
                            // type and code; onPrepare does nothing.
                            VipStrategy vipStrategy = new VipStrategy();
                            vipStrategy.handleVipIntercept(task.getInterceptType(), ReceiveShareFileActivity.this, task.getCode());
                        }

                    });
        } else {
            ToastUtils.showToast(getApplicationContext(), R.string.no_available_account);
            finish(); // 不用再继续处理
        }
    }

    /**
     * 处理其它Activity要分享过来的文件
     */
    private void shareFilesFromOther(final Intent intent, List<Uri> list) {
        // A fresh list is built on each call, so URIs from an earlier share never carry over into
        // this upload.
        mUploadfiles = new ArrayList<>();
        mUploadfiles.addAll(list);
        String uploadloadDir;
        final Bundle bundle = new Bundle(4);
        // The string extra wins over the int extra; its value "default" is mapped to the root "/".
        if (intent.hasExtra(EXTRA_UPLOAD_DIR_STRING)) {
            uploadloadDir = intent.getStringExtra(EXTRA_UPLOAD_DIR_STRING);
            if (uploadloadDir.equals("default")) {
                uploadloadDir = "/";
            }
        } else {
            final int uploadloadDirInt = intent.getIntExtra(EXTRA_UPLOAD_DIR, 0);
            uploadloadDir = getRemoteDir(uploadloadDirInt);
        }
        DebugLog.d(TAG, "mUploadloadDir: " + uploadloadDir);
        // For SEND, shared text is saved as a .txt file in the cache and uploaded alongside any
        // streams. A failed write gives a null path and URI, which ends with a parse-failure toast
        // before the picker opens.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                final String text = extras.getString(Intent.EXTRA_TEXT);
                if (text != null) {
                    Uri uri = FileNameUtils.getUri(createFileByName(text));
                    if (uri != null) {
                        mUploadfiles.add(uri);
                    } else {
                        ToastUtils.showToast(this, R.string.share_online_doc_parse_failed);
                        finish();
                        return;
                    }
                }
            }
        }
        if (mUploadfiles.isEmpty()) {
            DebugLog.w(TAG, "onCreate intent uri format is invalid");
            ToastUtils.showToast(this, R.string.parameter_invalid);
            finish();
        } else {
            // VIP users go straight to the folder picker. Others first have their files checked,
            // and if there are videos the total and oversized counts go into the picker bundle.
            if (VipManager.isVip()) {
                gotoSelectFolder(bundle, uploadloadDir);
            } else {
                final String selectDir = uploadloadDir;
                // The callbacks nest so that the picker starts only after each asynchronous check
                // has reported; each lambda returns null to satisfy its callback type.
                FileListUtils.checkFiles(mUploadfiles, list1 -> {
                    FileListUtils.hasVideoFile(list1, hasVideo -> {
                        if (hasVideo) {
                            int allVideoCount = list1.size();
                            FileListUtils.countOversizedVideos(list1, oversizedVideoCount -> {
                                bundle.putInt("upload_all_video_count", allVideoCount);
                                bundle.putInt("upload_all_video_over_size_count",
                                        oversizedVideoCount);
                                gotoSelectFolder(bundle, selectDir);
                                return null;
                            });
                        } else {
                            gotoSelectFolder(bundle, selectDir);
                        }
                        return null;
                    });
                    return null;
                });
            }
        }
    }

    private void gotoSelectFolder(Bundle bundle, String uploadDir) {
        // The picker gets its style code and the folder to preselect, which is the directory
        // chosen from the intent extras.
        bundle.putInt("STYLE_TYPE", 103);
        bundle.putParcelable("SELECT_PATH", new CloudFile(uploadDir));

        final Intent intentSave = new Intent(ReceiveShareFileActivity.this, SelectFolderActivity.class)
                .putExtras(bundle);
        startActivityForResult(intentSave, REQUEST_CODE_SELECT_PATH);
    }


    /**
     * Static nested class, so it keeps no implicit reference to the activity. The weak reference
     * lets the activity be collected while an upload is still running.
     */
    private static class TaskResultReceiver extends com.jaldevel.drive.transfer.task.TaskResultReceiver {

        private final WeakReference<Activity> mActivityReference;

        public TaskResultReceiver(Activity activity, Handler uiHandler) {
            super(activity, uiHandler);
            mActivityReference = new WeakReference<>(activity);
        }

        /**
         * Skips finish when the activity is already collected or finishing, so a late callback
         * does nothing.
         */
        private void finish() {
            final Activity activity = mActivityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.finish();
        }

        @Override
        public void handleSuccess(Object result) {
            finish();
        }

        @Override
        public void handleFailed(Object result) {
            finish();
        }
    }

    /**
     * 校验Intent中携带的数据是否正确
     */
    private List<Uri> checkUris(Intent intent) {
        // Always returns a non-null list; a null intent or an exception gives an empty or partly
        // filled list rather than an error.
        ArrayList<Uri> list = new ArrayList<>();
        if (intent == null) {
            return list;
        }
        try {
            final String action = intent.getAction();
            // VIEW carries a single URI in its data, so it is wrapped in a one-element list to
            // reuse the stream filter.
            if (Intent.ACTION_VIEW.equals(action)) {
                // 校验VIEW action中Data数据
                final Uri uri = intent.getData();
                ArrayList<Uri> sourceList = new ArrayList<>();
                sourceList.add(uri);
                list.addAll(getUriFromExtraStream(sourceList));
            } else if (Intent.ACTION_SEND.equals(action)) {
                // SEND reads only ClipData here; a shared text body is handled later in
                // shareFilesFromOther.
                list.addAll(getUriFromClipData(intent.getClipData()));
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                // SEND_MULTIPLE reads both ClipData and EXTRA_STREAM; a stream the clip data already
                // names is not added twice.
                list.addAll(getUriFromClipData(intent.getClipData()));
                // contains() compares URIs by equality. For example, if ClipData and EXTRA_STREAM
                // both name the same content URI, it appears once in the result.
                final ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                for (Uri uri : getUriFromExtraStream(uris)) {
                    if (!list.contains(uri)) {
                        list.add(uri);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "checkUris", e);
        }
        return list;
    }

    private ArrayList<Uri> getUriFromClipData(ClipData clipData) {
        ArrayList<Uri> list = new ArrayList<>();
        // Null or empty clip data gives an empty list.
        if (clipData == null || clipData.getItemCount() <= 0) {
            return list;
        }

        for (int i = 0; i < clipData.getItemCount(); i++) {
            final Uri uri = clipData.getItemAt(i).getUri();
            // Files inside this app's private data directory are never accepted as shared input.
            if (isInAppDataDir(uri)) {
                continue;
            }
            // Local files must pass UploadResultHandler.isValidFile, which the file-level comment
            // of getUriFromExtraStream ties to empty files; non-local URIs are kept unchecked.
            if (uriUtils.isLocalFile(getApplicationContext(), uri)) {
                if (UploadResultHandler.isValidFile(this, uri)) {
                    list.add(uri);
                }
            } else {
                list.add(uri);
            }
        }
        return list;
    }

    /**
     * 不同应用可能会导致空文件。也需要过滤
     */
    private ArrayList<Uri> getUriFromExtraStream(List<Uri> uris) {
        // Applies the same data-directory and validity filter as getUriFromClipData to a plain
        // list, so VIEW and SEND_MULTIPLE streams are treated alike.
        ArrayList<Uri> list = new ArrayList<>();

        if (uris == null || uris.size() <= 0) {
            return list;
        }

        for (Uri uri : uris) {
            if (isInAppDataDir(uri)) {
                continue;
            }
            if (uriUtils.isLocalFile(getApplicationContext(), uri)) {
                if (UploadResultHandler.isValidFile(this, uri)) {
                    list.add(uri);
                }
            } else {
                list.add(uri);
            }
        }
        return list;
    }

    private boolean isInAppDataDir(Uri uri) {
        // Only file-scheme or scheme-less URIs are checked on disk; content URIs return false here
        // and are judged by the later filters.
        if (uri == null || uri.getPath() == null) {
            return false;
        }
        final String scheme = uri.getScheme();
        if (scheme != null && !"file".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            // Canonical paths resolve ".." and symbolic links before comparing. For example, with
            // data dir /data/user/0/app, the path /sdcard/../data/user/0/app/x resolves to
            // /data/user/0/app/x and is caught.
            final String target = new File(uri.getPath()).getCanonicalPath();
            final String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            // The appended separator keeps a sibling such as /data/user/0/app2 from matching the
            // prefix /data/user/0/app.
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            DebugLog.e(TAG, "isInAppDataDir", e);
            // If the path cannot be resolved, the URI is treated as inside the data directory and
            // dropped.
            return true;
        }
    }

    @Override
    protected void initView() {
    }
    
    /**
     * 识别从第三方应用分享过来的文字是否是facebook、tiktok或instagram的分享url，
     * 若识别规则满足则用UrlOpener打开全局搜索
     */
    private boolean handleFbTkInsShareUrl() {
        // Only SEND intents whose EXTRA_TEXT passes UrlChecker are handled; all others return
        // false and continue to normal processing.
        final String action = getIntent().getAction();
        if (!Intent.ACTION_SEND.equals(action)) {
            return false;
        }
        final Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return false;
        }

        final String text = extras.getString(Intent.EXTRA_TEXT);
        if (!TextUtils.isEmpty(text) && UrlChecker.isSupportedShareUrl(text)) {
            // Opens the search with an empty first argument and the shared text, and records the
            // text in the statistics event.
            UrlOpener.openWithSearch(this, "", text, false);
            StatisticsLogger.recordEvent("third_app_share_to_global_search", text);
            return true;
        }

        return false;
    }

    /**
     * 将文字转换成txt文件，并在缓存目录中保存
     */
    private String createFileByName(String fileStr) {
        // 缓存目录
        String path = com.jaldevel.drive.kernel.android.util.storage.BackupAvailabilityChecker.getCacheDirectory().getAbsolutePath();
        // 文件名
        String fileName = getNewTextFileName();
        // The file path is built from the cache directory and a timestamped name; FileWriter
        // replaces any existing contents of a file with that name.
        String fileUrl = path + FileNameUtils.FILE_SEPARATOR + fileName;
        FileWriter writer = null;
        try {
            File file = new File(fileUrl);
            if (!file.exists()) {
                file.createNewFile();
            }
            writer = new FileWriter(file);
            writer.write(fileStr);
            writer.flush();
        } catch (Exception e) {
            DebugLog.e(TAG, "create file from text failed", e);
            // Any failure while creating or writing returns null, which the caller turns into a
            // null URI.
            return null;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException localIOException) {
                    DebugLog.e(TAG, "create file from text failed");
                    DebugLog.e(TAG, localIOException.getMessage(), localIOException);
                    // A failed close also returns null, even though the write itself succeeded.
                    fileUrl = null;
                }
            }
        }
        return fileUrl;
    }

    /**
     * 创建txt文件的时候， 文件名字的格式
     */
    private String getNewTextFileName() {
        // Second-precision timestamp, so the name is "myfile", twelve digits and ".txt".
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
        long time = System.currentTimeMillis();
        return CREATE_TXT_FILE_NAME_PREFIX + format.format(new Date(time)) + CREATE_TXT_FILE_NAME_SUFFIX;
    }

    private String getRemoteDir(int uploadDir) {
        String remoteDir;
        // Maps category codes to fixed remote folders. For example, DEST_DIR_VIDEO (2) gives
        // "/我的视频", and an unknown code such as 7 falls to the default and gives "/".
        switch (uploadDir) {
            case DEST_DIR_IMAGE:
                remoteDir = "/我的照片";// TODO : 这个目录是否要改成常量定义
                break;
            case DEST_DIR_VIDEO:
                remoteDir = "/我的视频";
                break;
            case DEST_DIR_MUSIC:
                remoteDir = "/我的音乐";
                break;
            case DEST_DIR_DOC:
                remoteDir = "/我的文档";
                break;
            case DEST_DIR_ROOT:
            default:
                remoteDir = "/";
                break;
        }
        return remoteDir;
    }

    @Override
    public boolean onAddTask() {
        // Returns false for every add-task event from Processor.
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations turns off the exit transition for every finish call in
        // this activity.
        overridePendingTransition(0, 0);
    }

}
