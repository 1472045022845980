/*
 * Checks for a newer app version, shows an update dialog with localized release notes, downloads
 * the APK on a background thread and hands it to the system installer. checkVersionUpdate sends a
 * request through VersionChecker, whose reply reaches VersionTaskResultReceiver, which calls
 * onVersionReceived or onErrorResult. onVersionReceived stores latestVersion and, depending on the
 * manual, daily and silent flags of the last check, opens the dialog. The dialog's update button
 * checks storage permission and calls startDownload, whose thread reports result codes 100 to 103
 * to a DownloadResultHandler that updates downloadState. Two LiveData fields expose whether an
 * update exists and how the download is going, and the static cacheDirPath is shared by the
 * dialog, the download thread and deleteApkFile.
 */
package com.jaldevel.drive.ui.versionupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevel.drive.ActivityLifecycleManager;
import com.jaldevel.drive.JaldevelApplication;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountSession;
import com.jaldevel.drive.base.service.ServiceErrorUtils;
import com.jaldevel.drive.business.widget.dialog.DialogFragmentBuilder;
import com.jaldevel.drive.component.base.ErrorDialogHelper;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.android.ext.WeakHandler;
import com.jaldevel.drive.kernel.android.util.storage.StorageDirectory;
import com.jaldevel.drive.kernel.android.util.FileUriProvider;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo;
import com.jaldevel.drive.kernel.locale.LocaleUtils;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.FileHashUtils;
import com.jaldevel.drive.kernel.util.encode.Md5Utils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.permission.IPermission;
import com.jaldevel.drive.permission.request.PermissionRequester;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.util.FeatureSwitch;
import com.jaldevel.drive.util.receiver.BaseResultReceiver;
import com.jaldevel.drive.version.VersionUtils;
import com.jaldevel.drive.version.model.VersionInfo;
import com.jaldevel.drive.versionupdate.ChangelogAdapter;
import com.jaldevel.drive.versionupdate.IUpdate;
import com.jaldevel.drive.versionupdate.PriceUtils;
import com.jaldevel.drive.versionupdate.PriceUtils.UpdateState;
import com.jaldevel.drive.versionupdate.VersionUpdateManager;
import com.jaldevel.drive.versionupdate.VersionUpdateUtils;
import com.jaldevel.drive.versionupdate.io.model.Version;
import com.jaldevel.drive.versionupdate.io.parser.GetApkParser;
import com.jaldevel.drive.versionupdate.task.ApkDownloader;
import com.jaldevel.drive.versionupdate.task.VersionChecker;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-screen state: the last received Version and the flags of the last check; only
 * cacheDirPath is shared across instances.
 */
public class VersionUpdateHelper implements IUpdate {
    private static final String TAG = "VersionUpdateHelper";

    /**
     * Directory the APK is written to. It is resolved lazily from StorageDirectory by
     * showUpdateDialog, the download thread or deleteApkFile, and it is static so the static
     * deleteApkFile finds the same file without an instance.
     */
    private static String cacheDirPath;

    /**
     * Starts with the path separator so it can be appended straight to a directory path:
     * "/storage/x" gives "/storage/x/duboxyuncache.apk". The same value is passed as the file name
     * to ApkDownloader.
     */
    private static final String apkCacheFileName = File.separator + "duboxyuncache.apk";

    /**
     * The three check flags are copied from the most recent checkVersionUpdate call and read when
     * the asynchronous reply arrives, so a newer check changes how an older pending reply is
     * handled.
     */
    private boolean isDailyCheck;

    private boolean isManualCheck;

    private boolean isSilentCheck;

    /**
     * Set by startDownload so a second tap or call does not start a second thread;
     * DownloadResultHandler clears it on codes 100, 102 and 103 but not on 101.
     */
    private boolean isDownloadRunning;

    /**
     * Weak so a pending check or download does not keep the activity alive; each use re-reads it
     * and at least checks for null.
     */
    private final WeakReference<FragmentActivity> mActivityReference;

    /**
     * Built with a Handler on the constructing thread's looper, so version-check replies are
     * delivered on that thread.
     */
    private final VersionTaskResultReceiver resultReceiver;

    private DownloadTask downloadTask;

    /**
     * Last version returned by the server, or null before any reply or after a null reply; the
     * dialog, the MD5 check, the force-update test and the install path all read it.
     */
    private Version latestVersion;

    /**
     * Starts as null so observers can tell "no reply yet" from false; onVersionReceived sets it to
     * whether the server version is newer.
     */
    private final MutableLiveData<Boolean> updateAvailable = new MutableLiveData<>(null);

    /**
     * Download progress and outcome: Downloading from the listener, Finished or Failed from
     * DownloadResultHandler; null until the first download event.
     */
    private final MutableLiveData<PriceUtils.UpdateState> downloadState = new MutableLiveData<>(null);

    /**
     * Time of the last posted progress update, used to throttle progress to one per second;
     * written from the download thread.
     */
    private long lastProgressTime = 0L;

    /**
     * new Handler() needs a Looper on the current thread, so the helper must be constructed on
     * such a thread.
     */
    public VersionUpdateHelper(WeakReference<FragmentActivity> activityWeakReference) {
        this.mActivityReference = activityWeakReference;
        this.resultReceiver = new VersionTaskResultReceiver(this, new Handler());
    }

    /**
     * Shows the dialog only when a version has been received and the activity can still host a
     * fragment; it always passes isHomePage true, so the later permission check only tests
     * permissions already held.
     */
    public void showUpdateDialogIfNeeded(FragmentActivity context) {
        if (latestVersion == null || context == null || context.isDestroyed() || context.isFinishing()) {
            return;
        }
        showUpdateDialog(context, latestVersion, true);
    }

    /**
     * Returns "" when there is no storage directory or no latestVersion, which callers treat as
     * "no APK"; otherwise the fixed cache path, the same for every version.
     */
    private String getApkFilePath() {
        File dir = StorageDirectory.getDirectory();
        if (dir == null || latestVersion == null) {
            return "";
        }
        return new StringBuilder().append(dir.getAbsolutePath())
                .append(apkCacheFileName).toString();
    }

    /**
     * Valid means the cached file exists and its formatted MD5 equals latestVersion.md5 ignoring
     * case, so a file left from an older version fails. latestVersion is non-null here because
     * getApkFilePath returned a path.
     */
    public boolean isDownloadedApkValid() {
        String filePath = getApkFilePath();
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File apkFile = new File(filePath);
        if (!apkFile.exists()) {
            return false;
        }

        String md5 = FileHashUtils.computeMd5(apkFile.getAbsolutePath());
        String md5Format = Md5Utils.format(md5);
        if (TextUtils.isEmpty(md5Format)) {
            return false;
        }

        return md5Format.equalsIgnoreCase(latestVersion.md5);
    }

    /**
     * Requires latestVersion to be non-null, since the changelog fallback and the stored version
     * read it rather than the version argument; showUpdateDialogIfNeeded makes sure of this.
     */
    public void showUpdateDialog(final FragmentActivity activity, final Version version, final boolean isHomePage) {
        final VersionInfo versionInfo = FeatureSwitch.getVersionInfo();

        StatisticsLogger.logDisplayEvent("update_dialog_show");

        File dir = StorageDirectory.getDirectory();
        // Without a storage directory no download can be saved, so the dialog is not shown at all.
        if (dir == null) {
            ToastUtils.showToast(R.string.update_no_space);
            return;
        }

        // Caches the directory for the download thread, which resolves it itself only when this is
        // still empty.
        cacheDirPath = dir.getAbsolutePath();
        DialogFragmentBuilder builder = new DialogFragmentBuilder(
                R.style.update_dialog_style,
                DialogFragmentBuilder.Theme.CENTER,
                (view, dialog) -> {
                    TextView titleTextView = view.findViewById(R.id.update_dialog_text_title);
                    titleTextView.setText(VersionUtils.formatTitle(
                            activity,
                            version.version == null ? "" : version.version));

                    final RecyclerView recyclerView = view.findViewById(R.id.changelog_rv);
                    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                    // Prefers the locale's notes from FeatureSwitch's VersionInfo and falls back
                    // to the JSON in latestVersion.detail when there is no VersionInfo or its list
                    // is empty; getChangelogList runs twice because the first call only tests
                    // emptiness.
                    ArrayList<String> changelogList = versionInfo != null
                            && CollectionUtils.isNotEmpty(getChangelogList(versionInfo))
                            ? new ArrayList<>(getChangelogList(versionInfo))
                            : parseReleaseNotes(latestVersion.detail);
                    ChangelogAdapter changelogAdapter = new ChangelogAdapter(activity, changelogList);
                    recyclerView.setAdapter(changelogAdapter);

                    View goUpdateBtn = view.findViewById(R.id.update_dialog_button_ok);
                    goUpdateBtn.setOnClickListener(v ->
                            onUpdateClick(activity, isHomePage, version, dialog, v));

                    ImageView imgClose = view.findViewById(R.id.update_dialog_img_close);
                    // INVISIBLE keeps the close button's space in the layout while hiding it for a
                    // forced update.
                    imgClose.setVisibility(isForceUpdate() ? View.INVISIBLE : View.VISIBLE);
                    imgClose.setOnClickListener(v -> onCancelClick(version, dialog, v));
                    return null;
                });
        builder.setCanceledOnTouchOutside(false);
        builder.showInActivity(activity, "UpdateDialog");
        // Remembers the shown version; shouldShowNewVersionHint compares against this key so a
        // daily check does not show the same version again.
        AppConfig.getInstance().putString("last_auto_check_new_version", latestVersion.version);
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("version_update_dialog_show_times", version.version);
    }

    /**
     * Without permission the dialog stays open and a request with code 11 is made, so the user
     * taps again after granting. Otherwise the dialog closes and the download starts with a fresh
     * DownloadResultHandler.
     */
    private void onUpdateClick(FragmentActivity activity, boolean isHomePage, Version version,
                               DialogFragmentBuilder.CustomDialogFragment dialog, View view) {
        if (!checkStoragePermission(activity, isHomePage)) {
            new PermissionRequester(activity).requestPermission(11);
            return;
        }

        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("click_version_update_dialog_ok", version.version);

        // Accepting a forced update records the version and clears the update flag in
        // VersionUpdateManager before the download starts.
        if (isForceUpdate()) {
            VersionUpdateUtils.recordShownVersion(version.version);
            updateForceUpdateFlag(false);
        }

        dialog.dismissAllowingStateLoss();
        ToastUtils.showToast(R.string.update_start_download);

        final Handler resultHandler = new DownloadResultHandler(this);
        startDownload(activity, version, resultHandler);

        StatisticsLogger.logEvent("update_dialog_click_accept");
    }

    /**
     * Uses only its arguments; for a version with forceUpdate 1, closing the dialog exits the
     * whole app after logging.
     */
    private static void onCancelClick(Version version,
                                      DialogFragmentBuilder.CustomDialogFragment dialog, View view) {
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("click_version_update_dialog_cancel", version.version);
        dialog.dismissAllowingStateLoss();

        if (version.forceUpdate == 1) {
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("version_force_update_times", version.version);
            ActivityLifecycleManager.exitApp();
        }
    }

    private void cancelDownload() {
        cancelDownloadTask();
    }

    /**
     * Cancels and drops any held task, so a second call does nothing; every handled download
     * message and release call it.
     */
    private void cancelDownloadTask() {
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
    }

    /**
     * Returns false with no activity or a finishing one. From the home page it only reports
     * whether the media permissions (API 33 and up) or the storage permissions are held; elsewhere
     * it returns the negation of requestPermission's result for code 11.
     */
    private boolean checkStoragePermission(Activity context, boolean isHome) {
        if (context == null || context.isFinishing()) {
            DebugLog.e(TAG, "context is null");
            return false;
        }
        if (isHome) {
            return new PermissionRequester(context).hasPermission(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                            ? IPermission.READ_MEDIA_PERMISSIONS : IPermission.STORAGE_PERMISSIONS);
        }
        return !new PermissionRequester(context).requestPermission(11);
    }

    /**
     * Expects a JSON object keyed by locale, each value an array of strings, e.g. {"en":["Fix"]}
     * gives ["Fix"]. The &#34; entity is turned back into a quote first. Malformed JSON yields
     * whatever was read before the error.
     */
    private ArrayList<String> parseReleaseNotes(String detail) {
        ArrayList<String> list = new ArrayList<>();
        try {
            String releaseNotes = detail.replaceAll("&#34;", "\"");
            JSONObject data = new JSONObject(releaseNotes);
            //先检查data里面是否存在当前locale
            String lang = LocaleUtils.getLocaleKey();
            JSONArray jsonArray = data.optJSONArray(lang);
            if (null == jsonArray || jsonArray.length() == 0) {
                // 如果不存在，则取英语
                jsonArray = data.optJSONArray("en");
            }

            // If neither the locale key nor "en" has items, the list stays empty and the dialog
            // shows no notes.
            if (null != jsonArray && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.getString(i));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Returns a new list, never null, and empty when the locale's list is null. The default label
     * sits mid-switch, but Java tries every listed case first, so only unlisted codes reach it:
     * "fr" gives getDefaultNotes(), while "en" still gives getNotesEn().
     */
    public static List<String> getChangelogList(final VersionInfo versionInfo) {
        List<String> notesList = new ArrayList<>();

        switch (LocaleUtils.getLanguageCode(true)) {
            case "hi":
                if (versionInfo.getNotesHi() != null) {
                    notesList.addAll(versionInfo.getNotesHi());
                }
                break;
            case "in":
                if (versionInfo.getNotesIn() != null) {
                    notesList.addAll(versionInfo.getNotesIn());
                }
                break;
            case "ja":
                if (versionInfo.getNotesJa() != null) {
                    notesList.addAll(versionInfo.getNotesJa());
                }
                break;
            case "ko":
                if (versionInfo.getNotesKo() != null) {
                    notesList.addAll(versionInfo.getNotesKo());
                }
                break;
            default:
                if (versionInfo.getDefaultNotes() != null) {
                    notesList.addAll(versionInfo.getDefaultNotes());
                }
                break;
            case "en":
                if (versionInfo.getNotesEn() != null) {
                    notesList.addAll(versionInfo.getNotesEn());
                }
                break;
            case "ru":
                if (versionInfo.getNotesRu() != null) {
                    notesList.addAll(versionInfo.getNotesRu());
                }
                break;
            case "th":
                if (versionInfo.getNotesTh() != null) {
                    notesList.addAll(versionInfo.getNotesTh());
                }
                break;
            case "es":
                if (versionInfo.getNotesEs() != null) {
                    notesList.addAll(versionInfo.getNotesEs());
                }
                break;
            case "ar":
                if (versionInfo.getNotesAr() != null) {
                    notesList.addAll(versionInfo.getNotesAr());
                }
                break;
            case "pt":
                if (versionInfo.getNotesPt() != null) {
                    notesList.addAll(versionInfo.getNotesPt());
                }
                break;
            case "vi":
                if (versionInfo.getNotesVi() != null) {
                    notesList.addAll(versionInfo.getNotesVi());
                }
                break;
        }

        return notesList;
    }

    /**
     * Returns at once while a download is running, so one thread runs per helper. The notification
     * is shown before the thread starts, and the thread reports its outcome only through handler
     * messages: 102 on success, 100 on failure, 101 on a network error, 103 when an
     * IllegalArgumentException escapes.
     */
    private void startDownload(final Context context, final Version latestVersion, final Handler handler) {
        if (isDownloadRunning) {
            return;
        }
        isDownloadRunning = true;
        final VersionUpdateNotifier notifier = new VersionUpdateNotifier(context);
        notifier.show(context, 2132280082, latestVersion);

        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String md5 = latestVersion.md5;
                    DebugLog.d(TAG, "server下发的md5: " + md5);
                    // Drops any previous task before downloading; the handler also does this on
                    // every result.
                    cancelDownload();

                    // When isDownloading starts a download without the dialog, the directory may
                    // still be empty, so it is resolved here the same way.
                    if (TextUtils.isEmpty(cacheDirPath)) {
                        File dir = StorageDirectory.getDirectory();
                        if (dir == null) {
                            ToastUtils.showToast(R.string.update_no_space);
                            sendResultMessage(latestVersion, 100);
                            return;
                        }
                        cacheDirPath = dir.getAbsolutePath();
                    }

                    // Returns the saved path, or null after a network error or three incomplete
                    // attempts; both lead to code 100 below.
                    String filePath = download(latestVersion, handler);
                    DebugLog.v(TAG, "url=" + latestVersion.url);

                    if (TextUtils.isEmpty(filePath)) {
                        sendResultMessage(latestVersion, 100);
                        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("version_update_download_fail_detail",
                                "download_fail_get_path_empty", latestVersion.version);
                    } else {
                        File file = new File(filePath);
                        // Success needs the file to exist on disk as well as a returned path.
                        if (file.exists()) {
                            AppConfig.getInstance().putBoolean("key_has_download_new_version_apk", true);

                            notifier.showDownloadSuccess(context, latestVersion, filePath, R.string.update_success);

                            FileUriProvider fileUriProvider = new FileUriProvider();
                            Uri uri = fileUriProvider.getUri(context, filePath);

                            //这里直接通过intent，跳转到安装
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // From Android N the installer is given FLAG_GRANT_READ_URI_PERMISSION
                            // so it can read the URI from FileUriProvider; NEW_TASK is set in both
                            // branches.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                            } else {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");

                            context.startActivity(intent);
                            // Sent after the installer is launched, so the UI switches to Finished
                            // once installation is offered.
                            handler.sendEmptyMessage(102);
                            StatisticsLogger.logEvent("update_dialog_download_success");
                            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("version_update_download_success_times",
                                    latestVersion.version);
                        } else {
                            sendResultMessage(latestVersion, 100);
                            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("version_update_download_fail_detail",
                                    "download_fail_local_file_not_exist", latestVersion.version);
                        }
                    }
                } catch (IllegalArgumentException exp) {
                    // An IllegalArgumentException from any call in the run becomes code 103, which
                    // also deletes the cached file.
                    DebugLog.w(TAG, "下载的apk不合法", exp);
                    sendResultMessage(latestVersion, 103);
                    JaldevelStatisticsLogForMutilFields.getInstance().logEvent("version_update_download_fail_detail",
                            "download_fail_apk_invalid", latestVersion.version);
                }
            }

            // Loops until the download succeeds or fails for good. An IOException sends 101 and
            // stops at once, while a RemoteException is retried: the first logs retry 0 and sets
            // count to 1, the second sets 2, the third sets 3 and stops, so at most three attempts
            // run. Both failures return null.
            private String download(Version version, Handler handler) {
                ApkDownloader apkDownloader = new ApkDownloader();
                int count = 0;
                while (true) {
                    try {
                        // The session token and uid are read from AccountSession again on each
                        // attempt.
                        return apkDownloader.download(version.url, cacheDirPath, apkCacheFileName,
                                version.md5, AccountSession.instance.getSessionToken(),
                                AccountSession.instance.getUid(),
                                new GetApkParser.DownloadListener() {
                                    @Override
                                    public void onStart() {
                                        // Each attempt starts the UI at 0%, so a retry restarts
                                        // the visible progress.
                                        UpdateState updateState = new UpdateState.Downloading(0);
                                        handler.post(() -> postDownloadState(updateState));
                                    }

                                    private void postDownloadState(UpdateState updateState) {
                                        downloadState.postValue(updateState);
                                    }

                                    @Override
                                    public void onProgress(final float progress) {
                                        long now = System.currentTimeMillis();
                                        // throttle progress updates to at most one per second
                                        if (lastProgressTime == 0 || now - lastProgressTime > 1000) {
                                            // A progress of 0.425 becomes Downloading(42), as the
                                            // int cast truncates.
                                            final UpdateState updateState = new UpdateState.Downloading((int) (progress * 100));
                                            handler.post(() -> postProgressState(updateState));
                                            // Updated only when a value is posted, so calls
                                            // skipped within the second do not move the window
                                            // forward.
                                            lastProgressTime = now;
                                        }
                                    }

                                    private void postProgressState(UpdateState progress) {
                                        downloadState.postValue(progress);
                                    }
                                });

                    } catch (IOException exp) {
                        // 网络错误
                        DebugLog.e(TAG, "", exp);
                        // Signals the network error right away; the null return then also makes
                        // run send code 100.
                        handler.sendEmptyMessage(101);
                        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("version_update_download_fail_detail",
                                "download_fail_network_error", version.version);

                        break;

                    } catch (RemoteException exp) {
                        // 下载不完整
                        DebugLog.w(TAG, "未下完整，重试第" + count + "次", exp);

                        if (++count >= 3) {
                            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("version_update_download_fail_detail",
                                    "download_fail_file_incomplete", version.version);
                            break;
                        }
                    }
                }

                return null;
            }

            // The version travels in msg.obj so the handler can name it in the failure
            // notification.
            private void sendResultMessage(Version version, int what) {
                Message message = new Message();
                message.what = what;
                message.obj = version;
                handler.sendMessage(message);
            }
        });

        GaeaExceptionCatcher.handlerWildThread("com.jaldevel.drive.ui.versionupdate.VersionUpdateHelper#download#559");
        downloadThread.start();
    }

    /**
     * Turns the version-check reply into calls on the host: code 1 carries the Version under the
     * RESULT key, and any other code is an error. When the host is null nothing is called.
     */
    private static class VersionTaskResultReceiver extends BaseResultReceiver<VersionUpdateHelper> {

        VersionTaskResultReceiver(VersionUpdateHelper ref, Handler handler) {
            super(ref, handler, null);
        }

        @Override
        protected boolean onInterceptResult(VersionUpdateHelper host, int resultCode, Bundle resultData) {
            if (host != null) {
                if (resultCode == 1) {
                    if (resultData != null) {
                        // A Bundle needs the app's class loader to unmarshal the Version
                        // parcelable.
                        resultData.setClassLoader(Version.class.getClassLoader());
                        host.onVersionReceived((Version) resultData.getParcelable("com.jaldevel.drive.RESULT"));
                    }
                } else {
                    host.onErrorResult(resultData);
                }
            }

            return !super.onInterceptResult(host, resultCode, resultData);
        }

    }

    /**
     * Its LiveData calls use setValue, which LiveData only allows on the main thread, so it must
     * run there; every message first drops any download task.
     */
    static class DownloadResultHandler extends WeakHandler<VersionUpdateHelper> {

        public DownloadResultHandler(VersionUpdateHelper host) {
            super(host);
        }

        @Override
        protected void handleMessage(VersionUpdateHelper host, Message msg) {
            host.cancelDownloadTask();
            switch (msg.what) {
                case 102:
                    host.downloadState.setValue(new UpdateState.Finished(null));
                    host.isDownloadRunning = false;
                    break;
                // Codes 103 and 100 differ only in the notification text; both reset the running
                // flag and delete the cached APK without dismissing the notification, so the
                // failure notice stays.
                case 103: {
                    host.downloadState.setValue(new UpdateState.Failed(null));
                    host.isDownloadRunning = false;
                    JaldevelApplication context = JaldevelApplication.getJaldevelApp();
                    if (context != null) {
                        new VersionUpdateNotifier(context).showDownloadFailure(context, (Version) msg.obj,
                                R.string.update_server_error);
                        deleteApkFile(context, false);
                    }
                }
                break;
                case 100: {
                    host.downloadState.setValue(new UpdateState.Failed(null));
                    host.isDownloadRunning = false;
                    JaldevelApplication context = JaldevelApplication.getJaldevelApp();
                    if (context != null) {
                        new VersionUpdateNotifier(context).showDownloadFailure(context, (Version) msg.obj,
                                R.string.update_error);
                        deleteApkFile(context, false);
                    }
                }
                break;
                // 101 leaves isDownloadRunning set; the code 100 that run sends after the same
                // network error resets it, shows the failure notice and deletes the file.
                case 101:
                    ToastUtils.showToast(R.string.update_need_data_space);
                    host.downloadState.setValue(new UpdateState.Failed(null));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void checkVersionUpdate(boolean manual, boolean daily, boolean isSilentCheck) {
        // Skips an automatic non-daily check once a version is known; manual and daily checks
        // always go to the server, and the application context rather than the activity is handed
        // to VersionChecker.
        if (!manual && latestVersion != null && !daily) {
            DebugLog.v(TAG, "updateVersion has updated today.");
            return;
        }

        isManualCheck = manual;
        isDailyCheck = daily;
        this.isSilentCheck = isSilentCheck;

        FragmentActivity mActivity = mActivityReference.get();
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        Context context = mActivity.getApplicationContext();
        VersionChecker.checkUpdate(context, resultReceiver);
    }

    @Override
    public void release() {
        cancelDownloadTask();
    }

    public boolean isForceUpdate() {
        return latestVersion != null && latestVersion.forceUpdate == 1;
    }

    /**
     * Stores the reply even when null, clearing the previous version. Availability is published
     * before the silent-check return, so a silent check updates observers with no dialog, toast or
     * flag change.
     */
    public void onVersionReceived(final Version version) {
        latestVersion = version;

        if (version == null) {
            return;
        }

        boolean isNewVersion = VersionUpdateUtils.isNewVersion(version.version, version.versionCode);
        updateAvailable.setValue(isNewVersion);

        // 静默升级检测
        if (isSilentCheck) {
            return;
        }

        if (isManualCheck) {
            VersionUpdateUtils.recordShownVersion(latestVersion.version);
        }

        updateForceUpdateFlag(isNewVersion);

        boolean isNotifyNewVersion = isDailyCheck && shouldShowNewVersionHint();
        // The dialog opens only for a newer version that is forced, was asked for by hand, or
        // comes from a daily check with a version not yet shown: with "1.2.0" stored, a daily
        // "1.3.0" is shown, while with "1.3.0" stored it is not.
        if (isNewVersion && (isForceUpdate() || isManualCheck || isNotifyNewVersion)) {
            showUpdateDialogIfNeeded(mActivityReference.get());
            // This runs after updateForceUpdateFlag, so a forced update keeps the flag on even
            // when shouldShowUpdateFlag said no.
            if (isForceUpdate()) {
                //本次是强制更新，缓存住这个状态
                VersionUpdateManager.instance.setUpdateFlag(true);
            }
        } else {
            // Also reached for a newer version on an automatic check that did not qualify; only a
            // manual check shows the up-to-date toast.
            Activity mActivity = mActivityReference.get();
            if (isManualCheck && mActivity != null && !mActivity.isFinishing()) {
                ToastUtils.showActivityToast(mActivity, R.string.latest_version);
                StatisticsLogger.logDisplayEvent("latest_version_toast_event");
            }
        }
    }

    /**
     * True when no version was stored yet or the stored and received versions differ after
     * normalizeVersion; false without a usable received version. Never null despite the boxed
     * type.
     */
    private Boolean shouldShowNewVersionHint() {
        if (latestVersion == null || TextUtils.isEmpty(latestVersion.version)) {
            return false;
        }

        final String version = AppConfig.getInstance().getString("last_auto_check_new_version", "");

        if (TextUtils.isEmpty(version)) {
            return true;
        }

        return !VersionUtils.normalizeVersion(version).equals(
                VersionUtils.normalizeVersion(latestVersion.version));
    }

    /**
     * The flag is on only for a newer version that VersionUpdateUtils still wants flagged; with no
     * latestVersion it is left unchanged.
     */
    private void updateForceUpdateFlag(boolean isNewVersion) {
        if (latestVersion != null) {
            VersionUpdateManager.instance.setUpdateFlag(isNewVersion
                    && VersionUpdateUtils.shouldShowUpdateFlag(latestVersion.version));
        }
    }

    /**
     * Returns early when the activity is gone, which also skips clearing the force-update flag. A
     * manual check gets a network-error toast, or the up-to-date toast for other errors; an error
     * code in the bundle shows both the error-code dialog and the remote-exception dialog.
     */
    private void onErrorResult(Bundle resultData) {
        FragmentActivity mActivity = mActivityReference.get();
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        if (isManualCheck) {
            if (ServiceErrorUtils.isNetworkError(resultData)) {
                ToastUtils.showActivityToast(mActivity, R.string.network_error);
            } else {
                ToastUtils.showActivityToast(mActivity, R.string.latest_version);
            }
        }
        if (resultData != null && resultData.containsKey("com.jaldevel.drive.ERROR")) {
            int error = resultData.getInt("com.jaldevel.drive.ERROR");
            ErrorDialogHelper helper = new ErrorDialogHelper();
            helper.showErrorCode(mActivity, error);
            RemoteExceptionInfo exceptionInfo = (RemoteExceptionInfo) resultData.getParcelable("com.jaldevel.drive.ERROR_INFO");
            new ErrorDialogHelper().showRemoteException(mActivity, exceptionInfo);
        }
        updateForceUpdateFlag(false);
    }

    /**
     * Returns updateAvailable, the newer-version flag, not downloadState.
     */
    @Override
    public LiveData<Boolean> observeDownloadState() {
        return updateAvailable;
    }

    /**
     * Starts a download of latestVersion when an activity is reachable, subject to startDownload's
     * running guard, and returns whether a version is known.
     */
    @Override
    public boolean isDownloading() {
        FragmentActivity activity = mActivityReference.get();
        if (latestVersion != null && activity != null) {
            startDownload(activity, latestVersion, new DownloadResultHandler(this));
        }

        return latestVersion != null;
    }

    @Override
    public void updateProgress(int total, int progress) {

    }

    @Override
    public LiveData<UpdateState> observeUpdateInfo() {
        return downloadState;
    }

    /**
     * Launches the installer for the cached APK only when its MD5 matches latestVersion and the
     * activity is alive, and returns false in every other case. No NEW_TASK flag is added, since
     * it starts from an activity.
     */
    @Override
    public boolean isInstalling() {
        if (!isDownloadedApkValid()) {
            return false;
        }

        if (mActivityReference.get() == null || mActivityReference.get().isFinishing() || mActivityReference.get().isDestroyed()) {
            return false;
        }
        Intent installApkIntent = new Intent(Intent.ACTION_VIEW);
        String apkFilePath = getApkFilePath();
        if (TextUtils.isEmpty(apkFilePath)) {
            return false;
        }

        FileUriProvider fileUriProvider = new FileUriProvider();
        Uri fileUri = fileUriProvider.getUri(mActivityReference.get(), apkFilePath);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installApkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        installApkIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        mActivityReference.get().startActivity(installApkIntent);

        return true;
    }

    /**
     * Needs no instance, so DownloadResultHandler calls it with the application context. The
     * directory is resolved as in the download thread, and nothing is deleted when no storage
     * directory exists or the directory is missing.
     */
    public static void deleteApkFile(Context context, boolean isDismissNotification) {
        if (isDismissNotification) {
            new VersionUpdateNotifier(context).dismiss();
        }

        if (TextUtils.isEmpty(cacheDirPath)) {
            File dir = StorageDirectory.getDirectory();
            if (dir == null) {
                return;
            }
            cacheDirPath = dir.getAbsolutePath();
        }
        File cacheDir = new File(cacheDirPath);
        File file = new File(cacheDirPath + apkCacheFileName);
        if (!cacheDir.exists()) {
            return;
        }
        if (file.exists()) {
            file.delete();
        }
    }
}
