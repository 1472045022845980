/*
 * Drives the in-app update flow for an activity held by weak reference. checkUpdate stores the
 * manual, automatic and silent flags and starts the upgrade-check service. The result comes back
 * through VersionTaskResultReceiver into onVersionResult, which stores the version, publishes
 * whether it is new through newVersionState, and may open the update dialog. Confirming the dialog
 * runs downloadVersion on a worker thread, which fetches the APK into the static cachePath and
 * reports back through UpdateHandler messages; those messages update progressState, the
 * notifications and the isDownloading guard. The flags and the version are shared instance state,
 * read by callbacks that arrive after the call that set them.
 */
package com.cyviren.compass.ui.versionupdate;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnetec.drive.R;
import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.android.ext.WeakHandler;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo;
import com.jaldevel.drive.kernel.locale.LocaleUtils;
import com.jaldevel.drive.kernel.system.FileUriProvider;
import com.jaldevel.drive.kernel.platform.system.storage.StorageStateUtils;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.kernel.util.encode.EncodeUtil;
import com.jaldevel.drive.permission.IPermission;
import com.jaldevel.drive.permission.request.PermissionChecker;
import com.cyviren.compass.ActivityLifecycleManager;
import com.cyviren.compass.JaldevelApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder;
import com.cyviren.compass.component.base.ErrorDialogHelper;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.update.NewVersionInfo;
import com.cyviren.compass.util.DeviceUtil;
import com.cyviren.compass.util.receiver.BaseResultReceiver;
import com.cyviren.compass.version.VersionHelper;
import com.cyviren.compass.versionupdate.IUpdate;
import com.cyviren.compass.versionupdate.UpdateItemAdapter;
import com.cyviren.compass.versionupdate.UpgradeStateHolder;
import com.cyviren.compass.versionupdate.VersionUpdateUtils;
import com.cyviren.compass.versionupdate.io.model.Version;
import com.cyviren.compass.versionupdate.io.parser.GetApkParser;
import com.cyviren.compass.versionupdate.service.CheckUpgradeService;
import com.cyviren.compass.versionupdate.service.UpgradeChecker;
import com.cyviren.compass.versionupdate.UpdateState.DownloadState;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class VersionUpdateHelper implements IUpdate {
    /**
     * Null until the first non-null check result arrives; after that it holds
     * VersionUpdateUtils.isNewVersion for that version.
     */
    private final MutableLiveData<Boolean> newVersionState = new MutableLiveData<>(null);
    /**
     * Null until a download starts; after that it is set to Progress by the worker thread and to
     * Failed or Success by UpdateHandler.
     */
    private final MutableLiveData<DownloadState> progressState = new MutableLiveData<>(null);
    /**
     * Static, so every instance and clearCachedApk share it. It is resolved lazily from the SD
     * card directory and overwritten each time the dialog is shown.
     */
    private static String cachePath;
    /**
     * Begins with the path separator so it can be appended directly to a directory path, as in
     * cachePath + apkFileName.
     */
    private static final String apkFileName = File.separator + "duboxyuncache.apk";

    /**
     * Held weakly so the helper does not keep a finished activity alive; callers re-read it and
     * check for null before use.
     */
    private final WeakReference<FragmentActivity> activityRef;
    /**
     * The first three come from the latest checkUpdate call and are read by the result callbacks.
     * isDownloading blocks a second concurrent download and is cleared only by UpdateHandler on
     * messages 100, 102 and 103.
     */
    private boolean isManual, isAutoCheck, isSilent, isDownloading;

    private final VersionTaskResultReceiver resultReceiver;
    private UpdateTask updateTask;
    private Version version;
    /**
     * Time of the last progress post, used to throttle how often progress reaches progressState.
     */
    private long lastProgressTime = 0L;

    public VersionUpdateHelper(WeakReference<FragmentActivity> activityRef) {
        this.activityRef = activityRef;
        // new Handler() binds to the looper of the constructing thread, so check results are
        // delivered on that thread, which must have a looper.
        this.resultReceiver = new VersionTaskResultReceiver(this, new Handler());
    }

    private void resetTask() {
        cancelTask();
    }

    /**
     * Decides whether an automatic check should prompt. It returns false without a version name
     * and true when no earlier dialog recorded a version. Otherwise it returns true only when the
     * recorded and current versions reduce to different strings under
     * VersionHelper.majorMinorVersion; if both reduce to the same value, no prompt follows.
     */
    private Boolean needsNewVersionPrompt() {
        if (version == null || TextUtils.isEmpty(version.version)) {
            return false;
        }

        // showUpdateDialog writes this key each time the dialog opens.
        String lastCheckVersion = ConfigManager3.getInstance().getString("last_auto_check_new_version", "");
        if (TextUtils.isEmpty(lastCheckVersion)) {
            return true;
        }

        String lastMajorVersion = VersionHelper.majorMinorVersion(lastCheckVersion);
        String currentMajorVersion = VersionHelper.majorMinorVersion(version.version);
        return !lastMajorVersion.equals(currentMajorVersion);
    }

    /**
     * Handles a non-success result from the check service and does nothing once the activity is
     * gone or closing. Otherwise a manual check gets a toast chosen by whether the result reports
     * a network error, and any error code in the bundle is passed with its error info to
     * ErrorDialogHelper. The update notice is then cleared.
     */
    private void handleDownloadError(Bundle resultData) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        if (isManual) {
            if (ServiceHelper.hasNetworkError(resultData)) {
                ToastUtils.showToast(activity, 2132281074);
            } else {
                ToastUtils.showToast(activity, 2132279502);
            }
        }

        if (resultData != null && resultData.containsKey("com.jaldevel.drive.ERROR")) {
            int requestType = resultData.getInt("com.jaldevel.drive.ERROR");
            new ErrorDialogHelper().handleError(activity, requestType);

            RemoteExceptionInfo errorInfo = resultData.getParcelable("com.jaldevel.drive.ERROR_INFO");
            new ErrorDialogHelper().handleErrorInfo(activity, errorInfo);
        }
        setAutoCheckFlag(false);
    }

    /**
     * With isMedia true, this checks media permissions on API 33 and later and storage permissions
     * below that. Otherwise it passes only when requestInstallPermission with request code 11
     * returns false. It returns false for a missing or finishing activity.
     */
    private boolean checkPermission(Activity activity, boolean isMedia) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (isMedia) {
            return new PermissionChecker(activity).hasPermissions(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? IPermission.MEDIA_PERMISSIONS : IPermission.STORAGE_PERMISSIONS);
        }
        return !new PermissionChecker(activity).requestInstallPermission(11);
    }


    /**
     * Does nothing while no task is held.
     */
    private void cancelTask() {
        if (updateTask != null) {
            updateTask.cancel();
        }
    }

    /**
     * Shows the update notice only when autoCheck is true and
     * VersionUpdateUtils.shouldShowUpdateNotice accepts the version; false clears the notice.
     * Without a stored version nothing changes.
     */
    private void setAutoCheckFlag(boolean autoCheck) {
        if (version != null) {
            UpgradeStateHolder.UpdateNoticeLiveData.setHasNotice(autoCheck && VersionUpdateUtils.shouldShowUpdateNotice(version.version));
        }
    }

    /**
     * Deletes the cached APK, cancelling the update notifications first when asked. It returns
     * without work when there is no SD card directory or the cache directory is missing. Only the
     * APK file is removed, never the directory.
     */
    public static void clearCachedApk(Context context, boolean canelNotifaction) {
        if (canelNotifaction) {
            new UpdateNotifier(context).cancelNotifications();
        }

        // Resolves the shared cachePath here when no dialog or download has set it yet.
        if (TextUtils.isEmpty(cachePath)) {
            File sdFile = StorageStateUtils.getSdCardDir();
            if (sdFile == null) {
                return;
            }
            cachePath = sdFile.getAbsolutePath();
        }
        File cacheFile = new File(cachePath);
        File downloadedFile = new File(cachePath + apkFileName);
        if (!cacheFile.exists()) {
            return;
        }

        if (downloadedFile.exists()) {
            downloadedFile.delete();
        }
    }

    /**
     * Starts one background download unless one is already running. The progress notification is
     * posted on the calling thread before the worker starts. The worker reports back through
     * handler: 100 for missing storage or no file, 101 after an IOException, 102 after the
     * installer is launched, and 103 after an IllegalArgumentException.
     */
    private void downloadVersion(Context context, Version version, Handler handler) {
        if (isDownloading) {
            return;
        }
        isDownloading = true;

        UpdateNotifier updateNotifier = new UpdateNotifier(context);
        updateNotifier.showProgressNotification(context, 2132280133, version);

        Thread updateThread = new Thread(new Runnable() {

            // Tries the download up to three times. Each RemoteException loops again, and the
            // third one returns null: retryCount goes from 0 to 1, then 1 to 2, then 2 to 3, which
            // stops. An IOException sends 101 and returns null at once, after which run also sends
            // 100 because the path is empty.
            private String downloadApk(Version version, Handler handler) {
                UpgradeChecker checker = new UpgradeChecker();
                int retryCount = 0;
                while (true) {
                    try {
                        return checker.requestUpgradeInfo(version.url, cachePath, apkFileName, version.md5, Account.INSTANCE.getSecretKey(),
                                Account.INSTANCE.getAccessToken(), new GetApkParser.DownloadListener() {

                                    @Override
                                    public void onProgress(float progress) {
                                        // The first call posts because lastProgressTime starts at
                                        // 0. After that, calls at 1000, 1500 and 2100 ms post only
                                        // at 1000 and 2100, since 1500 is just 500 ms after the
                                        // last post.
                                        long newTime = System.currentTimeMillis();
                                        // report progress at most once per second
                                        if (lastProgressTime == 0L || (newTime - lastProgressTime) > 1000L) {
                                            // Progress arrives as a fraction and the cast
                                            // truncates it, so 0.756 becomes 75.
                                            final DownloadState.Progress downloadState = new DownloadState.Progress((int) (progress * 100));
                                            // postValue delivers the value to observers on the
                                            // main thread whatever the calling thread is.
                                            handler.post(() -> progressState.postValue(downloadState));
                                            lastProgressTime = newTime;
                                        }
                                    }

                                    @Override
                                    public void onStart() {
                                        // A download start reports 0 but leaves the throttle
                                        // timestamp unchanged.
                                        final DownloadState.Progress downloadState = new DownloadState.Progress(0);
                                        handler.post(() -> progressState.postValue(downloadState));
                                    }
                                });
                    } catch (IOException e) {
                        handler.sendEmptyMessage(101);
                        StatisticsLogForMutilFields.getInstance()
                                .logEvent("version_update_download_fail_detail", "download_fail_network_error", version.version);
                        return null;
                    } catch (RemoteException e) {
                        String msg = "未下完整，重试第" + retryCount + "次";
                        if (++retryCount >= 3) {
                            StatisticsLogForMutilFields.getInstance()
                                    .logEvent("version_update_download_fail_detail", "download_fail_file_incomplete", version.version);
                            return null;
                        }
                        continue;
                    }
                }
            }

            @Override
            public void run() {
                try {
                    String md5tips = "server下发的md5: " + version.md5;
                    resetTask();

                    // Resolves the shared cachePath if it is still empty. With no SD card the user
                    // gets a toast and message 100 ends the attempt.
                    if (TextUtils.isEmpty(cachePath)) {
                        File sdFile = StorageStateUtils.getSdCardDir();
                        if (sdFile == null) {
                            ToastUtils.showGlobalToast(2132282890);
                            sendFailedMessage(version, 100);
                            return;
                        } else {
                            cachePath = sdFile.getAbsolutePath();
                        }
                    }

                    String apkPath = downloadApk(version, handler);
                    String tips = "url=" + version.url;
                    if (!TextUtils.isEmpty(apkPath)) {
                        File apkFile = new File(apkPath);
                        if (apkFile.exists()) {
                            // Records that a new-version APK has been downloaded, then replaces
                            // the progress notification with the install prompt.
                            ConfigManager3.getInstance().putBoolean("key_has_download_new_version_apk", true);
                            updateNotifier.showInstallNotification(context, version, apkPath,
                                    2132279509);
                            Uri intentUri = new FileUriProvider().getUri(context, apkPath);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // FLAG_ACTIVITY_NEW_TASK lets the installer start from a non-activity
                            // context; on API 24 and later, read access to the URI is granted as
                            // well.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            intent.setDataAndType(intentUri, "application/vnd.android.package-archive");
                            context.startActivity(intent);
                            // Message 102 is sent only after the installer activity has been
                            // started.
                            handler.sendEmptyMessage(102);
                            StatisticsReporter.reportActionEvent("update_dialog_download_success");
                            StatisticsLogForMutilFields.getInstance().logEvent("version_update_download_success_times", version.version);
                        } else {
                            // A path was returned but no file exists there.
                            sendFailedMessage(version, 100);
                            StatisticsLogForMutilFields.getInstance()
                                    .logEvent("version_update_download_fail_detail", "download_fail_local_file_not_exist", version.version);
                        }
                    } else {
                        sendFailedMessage(version, 100);
                        StatisticsLogForMutilFields.getInstance()
                                .logEvent("version_update_download_fail_detail", "download_fail_get_path_empty", version.version);
                    }
                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException from any step above, such as
                    // showInstallNotification given a null version, ends as message 103.
                    sendFailedMessage(version, 103);
                    StatisticsLogForMutilFields.getInstance()
                            .logEvent("version_update_download_fail_detail", "download_fail_apk_invalid", version.version);
                }
            }

            // The message carries the Version in obj, and UpdateHandler casts it back for the
            // result notification.
            private void sendFailedMessage(Version info, int what) {
                Message msg = new Message();
                msg.what = what;
                msg.obj = info;
                handler.sendMessage(msg);
            }
        });
        GaeaExceptionCatcher.handlerWildThread("com.cyviren.compass.ui.versionupdate.VersionUpdateHelper#download#562");
        // isDownloading stays true until UpdateHandler receives 100, 102 or 103.
        updateThread.start();
    }

    /**
     * Builds the path from the SD card directory, not from cachePath. It returns an empty string
     * when there is no card or no version, and callers treat that as no APK.
     */
    private String getApkPath() {
        File sdCardDir = StorageStateUtils.getSdCardDir();
        return sdCardDir == null || version == null ? "" : sdCardDir.getAbsolutePath() + apkFileName;
    }

    /**
     * Parses a detail string holding a JSON object that maps language codes to arrays of lines.
     * The current language is tried first, then English when that key is missing or empty; for
     * example, {"en":["a","b"]} with language fr gives [a, b]. Null input gives an empty list.
     */
    private ArrayList<String> parseDetailList(String detail) {
        ArrayList<String> list = new ArrayList<>();
        if (detail == null) {
            return list;
        }
        try {
            // Turns the numeric HTML entity for a double quote back into a quote so the text
            // parses as JSON.
            String json = detail.replaceAll("&#34;", "\"");
            JSONObject object = new JSONObject(json);
            JSONArray array = object.optJSONArray(LocaleUtils.getLanguage());
            if (array == null || array.length() == 0) {
                array = object.optJSONArray("en");
            }
            if (array != null && array.length() > 0) {
                // Lines added before an exception stay in the returned list.
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            }
        } catch (Exception e) {
            // malformed detail yields an empty list
        }
        return list;
    }

    /**
     * Applies the worker's result messages to the helper on the handler's thread.
     */
    static class UpdateHandler extends WeakHandler<VersionUpdateHelper> {
        public UpdateHandler(VersionUpdateHelper o) {
            super(o);
        }

        @Override
        protected void dispatch(VersionUpdateHelper versionUpdateHelper, Message msg) {
            // Every message, whatever its code, first cancels any held task.
            versionUpdateHelper.cancelTask();
            switch (msg.what) {
                // Codes 100 and 103 mark the download failed, allow a new download, post a result
                // notification whose body depends on the code, and delete the cached APK.
                // clearCachedApk gets false so that the result notification just posted is not
                // cancelled.
                case 100:
                case 103:
                    versionUpdateHelper.progressState.setValue(new DownloadState.Failed(null));
                    versionUpdateHelper.isDownloading = false;
                    // The notification and the cleanup use the application rather than an
                    // activity, so they do not depend on the screen that started the download.
                    JaldevelApplication application = JaldevelApplication.getJaldevelInstance();
                    if (application != null) {
                        Integer msgId = msg.what == 100 ? 2132279508
                                : 2132282892;
                        new UpdateNotifier(application).showResultNotification(application, (Version) msg.obj, msgId);
                        VersionUpdateHelper.clearCachedApk(application, false);
                    }
                    break;
                // Code 101 leaves isDownloading set; the worker follows it with 100, which clears
                // it.
                case 101:
                    ToastUtils.showGlobalToast(2132281073);
                    versionUpdateHelper.progressState.setValue(new DownloadState.Failed(null));
                    break;
                case 102:
                    // The success state carries no payload, because the worker has already
                    // launched the installer.
                    versionUpdateHelper.progressState.setValue(new DownloadState.Success(null));
                    versionUpdateHelper.isDownloading = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Routes check-service results back to the helper. Result code 1 with data carries the Version
     * under the RESULT key and goes to onVersionResult, while any other code goes to
     * handleDownloadError. Code 1 without data is dropped.
     */
    private static class VersionTaskResultReceiver extends BaseResultReceiver<VersionUpdateHelper> {

        VersionTaskResultReceiver(VersionUpdateHelper updateHelper, Handler handler) {
            super(updateHelper, handler, null);
        }

        @Override
        protected boolean onInterceptResult(@NonNull VersionUpdateHelper versionUpdateHelper, int resultCode, @Nullable Bundle data) {

            if (versionUpdateHelper != null) {
                if (resultCode == 1) {
                    if (data != null) {
                        // Sets the class loader so the Bundle can rebuild the parcelable Version.
                        data.setClassLoader(Version.class.getClassLoader());
                        Version version = data.getParcelable("com.jaldevel.drive.RESULT");
                        versionUpdateHelper.onVersionResult(version);
                    }
                } else {
                    versionUpdateHelper.handleDownloadError(data);
                }
            }
            return !super.onInterceptResult(versionUpdateHelper, resultCode, data);
        }
    }

    /**
     * Picks the release notes for the current language code, and codes without a case use the
     * default getUpdateContent list. A matched language whose list is null gives an empty list
     * with no fallback to the default; for example, ja with a null Japanese list returns [].
     */
    public static List<String> getReleaseNotes(NewVersionInfo info) {
        final List<String> notes = new ArrayList<>();
        final String languageCode = LocaleUtils.getLanguageCode(true);
        switch (languageCode) {
            case "hi":
                if (info.getUpdateContentHI() != null) {
                    notes.addAll(info.getUpdateContentHI());
                }
                break;
            case "en":
                if (info.getUpdateContentEN() != null) {
                    notes.addAll(info.getUpdateContentEN());
                }
                break;
            case "in":
                if (info.getUpdateContentIN() != null) {
                    notes.addAll(info.getUpdateContentIN());
                }
                break;
            case "ja":
                if (info.getUpdateContentJA() != null) {
                    notes.addAll(info.getUpdateContentJA());
                }
                break;
            case "ko":
                if (info.getUpdateContentKO() != null) {
                    notes.addAll(info.getUpdateContentKO());
                }
                break;
            case "ru":
                if (info.getUpdateContentRU() != null) {
                    notes.addAll(info.getUpdateContentRU());
                }
                break;
            case "th":
                if (info.getUpdateContentTH() != null) {
                    notes.addAll(info.getUpdateContentTH());
                }
                break;
            case "es":
                if (info.getUpdateContentES() != null) {
                    notes.addAll(info.getUpdateContentES());
                }
                break;
            case "ar":
                if (info.getUpdateContentAR() != null) {
                    notes.addAll(info.getUpdateContentAR());
                }
                break;
            case "pt":
                if (info.getUpdateContentPT() != null) {
                    notes.addAll(info.getUpdateContentPT());
                }
                break;
            case "vi":
                if (info.getUpdateContentVI() != null) {
                    notes.addAll(info.getUpdateContentVI());
                }
                break;
            default:
                if (info.getUpdateContent() != null) {
                    notes.addAll(info.getUpdateContent());
                }
                break;
        }
        return notes;
    }

    /**
     * Shows the update dialog and records the version name as the last one prompted. It needs an
     * SD card directory, which also becomes the shared cachePath; without one, a toast is shown
     * instead of the dialog. needPermissionCheck selects the media or storage check on confirm
     * instead of the install-permission check.
     */
    public void showUpdateDialog(final FragmentActivity activity, final Version version, boolean needPermissionCheck) {
        final NewVersionInfo info = DeviceUtil.getNewVersionInfo();
        StatisticsReporter.reportShowEvent("update_dialog_show");

        File sdCardDir = StorageStateUtils.getSdCardDir();
        if (sdCardDir == null) {
            ToastUtils.showGlobalToast(2132282890);
            return;
        }
        cachePath = sdCardDir.getAbsolutePath();

        DialogFragmentBuilder dialogFragmentBuilder = new DialogFragmentBuilder(R.layout.update_dialog_layout,
                DialogFragmentBuilder.Theme.CENTER, (view, fragment) -> {
            ((TextView) view.findViewById(R.id.tv_title)).setText(VersionHelper.buildVersionText(activity, version.version == null ? "" : version.version));

            RecyclerView recycler = view.findViewById(R.id.recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            recycler.setLayoutManager(layoutManager);
            // Uses the server release notes when they are present and non-empty; otherwise it uses
            // lines parsed from the detail of the helper's own version field.
            ArrayList<String> data = info != null && CollectionUtils.isNotEmpty(getReleaseNotes(info)) ?
                    new ArrayList<>(getReleaseNotes(info))
                    : parseDetailList(this.version.detail);
            recycler.setAdapter(new UpdateItemAdapter(activity, data));
            view.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
                // When the check fails, the install permission is requested with code 11 and the
                // dialog stays open without starting a download.
                if (!checkPermission(activity, needPermissionCheck)) {
                    new PermissionChecker(activity).requestInstallPermission(11);
                    return;
                }
                StatisticsLogForMutilFields.getInstance().logEvent("click_version_update_dialog_ok", version.version);
                // A forced update is marked as noticed and its notice flag is cleared before the
                // download starts.
                if (isForceUpdate()) {
                    VersionUpdateUtils.markVersionNoticed(version.version);
                    setAutoCheckFlag(false);
                }
                fragment.dismissAllowingStateLoss();
                ToastUtils.showGlobalToast(2132279593);
                // Each confirm creates a new UpdateHandler, and downloadVersion ignores the
                // request while another download runs.
                downloadVersion(activity, version, new UpdateHandler(this));
                StatisticsReporter.reportActionEvent("update_dialog_click_accept");
            });

            ImageView cancel = view.findViewById(R.id.tv_cancel);
            // For forced updates the close button is hidden but keeps its layout space.
            cancel.setVisibility(isForceUpdate() ? View.INVISIBLE : View.VISIBLE);
            cancel.setOnClickListener(v -> {
                StatisticsLogForMutilFields.getInstance().logEvent("click_version_update_dialog_cancel", version.version);
                fragment.dismissAllowingStateLoss();
                // Closing a forced update finishes every activity through
                // ActivityLifecycleManager.
                if (version.forceUpdate == 1) {
                    StatisticsLogForMutilFields.getInstance().logEvent("version_force_update_times", version.version);
                    ActivityLifecycleManager.finishAllActivities();
                }
            });
            return null;
        });

        // Touching outside the dialog does not close it.
        dialogFragmentBuilder.setCanceledOnTouchOutside(false);
        dialogFragmentBuilder.show2(activity, "UpdateDialog");

        // needsNewVersionPrompt reads this on later automatic checks; it is written when the
        // dialog is shown, before the user acts.
        ConfigManager3.getInstance().putString("last_auto_check_new_version", this.version.version);
        StatisticsLogForMutilFields.getInstance().logEvent("version_update_dialog_show_times", version.version);
    }

    @Override
    @NonNull
    public LiveData<Boolean> getShowDialog() {
        return newVersionState;
    }

    /**
     * True only for a stored version whose forceUpdate equals 1.
     */
    public boolean isForceUpdate() {
        return version != null && version.forceUpdate == 1;
    }

    /**
     * 强制更新：有新版本以及（强制更新或者手动更新或者自动检查更新）的时候弹框提醒
     */
    public void onVersionResult(Version version) {
        // A null result still replaces the stored version, then returns without changing any
        // state.
        this.version = version;
        if (version == null) {
            return;
        }

        boolean hasNewVersion = VersionUpdateUtils.isNewVersion(version.version, version.versionCode);
        newVersionState.setValue(hasNewVersion);

        // Silent checks only publish newVersionState; no dialog, toast or notice change follows.
        if (isSilent) {
            return;
        }

        if (isManual) {
            VersionUpdateUtils.markVersionNoticed(this.version.version);
        }
        // Sets the notice only when a new version exists; the forced-update branch below sets it
        // to true regardless of shouldShowUpdateNotice.
        setAutoCheckFlag(hasNewVersion);

        // For example, an automatic check that finds a new version with the same major-minor as
        // the last one prompted shows nothing unless the update is forced.
        boolean needsPrompt = isAutoCheck && needsNewVersionPrompt();

        if (hasNewVersion && (isForceUpdate() || isManual || needsPrompt)) {
            showUpdateDialogIfNeeded(activityRef.get());
            if (isForceUpdate()) {
                UpgradeStateHolder.UpdateNoticeLiveData.setHasNotice(true);
            }
        } else {
            // With isManual true this branch is reached only when there is no new version, because
            // a manual check that finds one takes the branch above.
            Activity activity = activityRef.get();
            if (isManual && activity != null) {
                if (!activity.isFinishing()) {
                    ToastUtils.showToast(activity, 2132279502);
                    StatisticsReporter.reportShowEvent("latest_version_toast_event");
                }
            }
        }
    }

    /**
     * Skips when no version is stored or the activity is missing or closing. It passes true, so
     * confirming runs the media or storage check.
     */
    public void showUpdateDialogIfNeeded(@NotNull FragmentActivity activity) {
        if (version != null && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            showUpdateDialog(activity, version, true);
        }
    }

    /**
     * Launches the installer for a cached APK whose MD5 matches the stored version and returns
     * true. It returns false without acting when the APK is missing or invalid or the activity is
     * gone.
     */
    @Override
    public boolean hasUpdate() {
        if (!isApkValid() || activityRef.get() == null || activityRef.get().isFinishing() || activityRef.get().isDestroyed()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String apkPath = getApkPath();
        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }
        Uri uri = new FileUriProvider().getUri(activityRef.get(), apkPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // This is started from the activity itself, so no new-task flag is set here, unlike the
        // worker thread's launch.
        activityRef.get().startActivity(intent);
        return true;
    }

    @Override
    @NonNull
    public LiveData<DownloadState> getUpdateState() {
        return progressState;
    }

    @Override
    public void updateProgress(int downloaded, int total) {

    }

    /**
     * Ignored when the check is neither manual nor automatic and a version is already known. The
     * flags are stored before the service starts so that the result callbacks can read them.
     */
    @Override
    public void checkUpdate(boolean isManual, boolean isAutoCheck, boolean isSilent) {
        if (!isManual && version != null && !isAutoCheck) {
            return;
        }
        this.isManual = isManual;
        this.isAutoCheck = isAutoCheck;
        this.isSilent = isSilent;
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // Results come back through resultReceiver on the handler bound in the constructor.
            CheckUpgradeService.startCheckUpgrade(activity.getApplicationContext(), resultReceiver);
        }
    }

    /**
     * Starts downloading the stored version when the activity is alive. It returns whether a
     * version is stored, which is true even when the activity is gone and nothing started.
     */
    @Override
    public boolean dismiss() {
        FragmentActivity activity = activityRef.get();
        if (version != null && activity != null) {
            downloadVersion(activity, version, new UpdateHandler(this));
        }
        return version != null;
    }

    /**
     * An APK is valid when the file at getApkPath exists and its MD5 matches the stored version's
     * md5, ignoring case. An empty path also covers a null version, so version is never null where
     * md5 is compared.
     */
    public boolean isApkValid() {
        String path = getApkPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        String md5 = EncodeUtil.getMd5(RFileFactoryKt.toRFile(file.getAbsolutePath()));
        if (TextUtils.isEmpty(md5)) {
            return false;
        }
        return md5.equalsIgnoreCase(version.md5);
    }

    /**
     * Cancels any held task; the LiveData values and the receiver are left unchanged.
     */
    @Override
    public void release() {
        cancelTask();
    }

}
