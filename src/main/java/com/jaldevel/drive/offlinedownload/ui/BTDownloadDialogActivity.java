/*
 * Drives a dialog-style screen with two paths. Launched with a remote file name and path, it opens
 * that file's preview and closes at once. Launched with only a data URI, it uploads the local file
 * to a fixed remote folder and then opens the preview of the uploaded copy. If no account is
 * logged in, the intent data is forwarded to Navigate and the screen closes. The activity itself
 * is the Runnable that opens the preview and finishes; the upload's status callback runs it
 * directly, or queues it in mCache while the activity is paused so that onResume runs it later.
 */
package com.jaldevel.drive.offlinedownload.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountSession;
import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob;
import com.jaldevel.drive.kernel.util.FileHashUtils;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.permission.request.PermissionRequester;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.transfer.transmitter.FileTransmitter;
import com.jaldevel.drive.transfer.transmitter.TransmitterConfig;
import com.jaldevel.drive.transfer.transmitter.statuscallback.IStatusCallback;
import com.jaldevel.drive.ui.Navigate;
import com.jaldevel.drive.ui.preview.PreviewNavigator;

import java.io.File;
import java.util.LinkedList;

public class BTDownloadDialogActivity extends BaseActivity implements Runnable {

    private static final String PARAM_FILE_NAME = "param_file_name";
    private static final String PARAM_REMOTE_PATH = "param_remote_path";
    private static final String PARAM_TASK_FROM = "param_task_from";
    private static final String TAG = "BTDownloadDialogActivity";
    private Animation mAnimation;
    private ImageView mProgressView;
    private TextView mDownloadStatus;
    private Button mCancelBtn;
    private Button mRetryBtn;
    /**
     * Assigned only by uploadLocalBt, and each call creates a new transmitter; onDestroy cancels
     * whichever one is held at that moment.
     */
    private FileTransmitter mTransmiter;
    /**
     * Comes from the intent extras, or is rebuilt by uploadLocalBt from the local file; run()
     * opens the preview with whatever values these two fields hold.
     */
    private String mRemotePath;
    private String mFileName;
    /**
     * True between onPause and onResume; it is read on the UI thread to decide whether opening the
     * preview must wait.
     */
    private boolean mIsPause;
    /**
     * Receives upload status from the transmitter and moves any work that reads views or mIsPause
     * onto the UI thread through runOnUiThread.
     */
    private final IStatusCallback mStatusCallback =
            new IStatusCallback() {
                @Override
                public void onSuccess(String statisticsType) {
                    // The outcome is dropped once the activity is finishing or has no context, so
                    // no result is set and nothing is queued.
                    if (isFinishing() || getContext() == null) {
                        return;
                    }
                    // The result reaches the caller only when the screen was opened with
                    // startActivityForResult, as startActivity(Activity, Uri) does.
                    setResult(RESULT_OK);
                    // While paused, defer opening the preview until onResume
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsPause) {
                                // The activity itself is queued as the Runnable; each onResume
                                // removes and runs at most one entry.
                                mCache.add(BTDownloadDialogActivity.this);
                            } else {
                                BTDownloadDialogActivity.this.run();
                            }
                        }
                    });
                }

                @Override
                public int onProgress(long usedTime, long totalSize) {
                    return 0;
                }

                @Override
                public void onError(final int reason, String curPageSourceType) {
                    DebugLog.d(TAG, "reason:" + reason);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The state is checked again here because the activity may finish
                            // between posting this runnable and running it.
                            if (isFinishing() || getContext() == null) {
                                return;
                            }
                            // Each value assigned below is passed to setText(int), which treats it
                            // as a string resource id.
                            int errorString;
                            // Only codes 101/102 and unknown errors offer a retry
                            switch (reason) {
                                case 101:
                                case 102:
                                    errorString = 2132282323;
                                    mRetryBtn.setVisibility(View.VISIBLE);
                                    break;
                                case 2000:
                                    errorString = 2132282354;
                                    break;
                                case 2001:
                                    errorString = 2132279591;
                                    break;
                                case 2007:
                                    errorString = 2132282141;
                                    break;
                                default:
                                    errorString = 2132282793;
                                    mRetryBtn.setVisibility(View.VISIBLE);
                                    break;
                            }

                            mProgressView.clearAnimation();
                            mProgressView.setVisibility(View.GONE);
                            mDownloadStatus.setText(errorString);
                            // Called after the retry button's visibility may have changed, so
                            // Cancel is restyled to match: the filled style when alone, the
                            // retry-pair style when Retry is shown.
                            changeCancelBtnStyle();
                        }
                    });
                }
            };
    private LinkedList<Runnable> mCache = new LinkedList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Only request 1000 returning RESULT_OK with data is inspected; a missing permission
            // extra defaults to false, so in that case the screen also closes.
            if (requestCode == 1000
                    && resultCode == Activity.RESULT_OK && data != null) {
                if (!data.getBooleanExtra("key_all_permission_granted",
                        false)) {
                    finish();
                }
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle method wraps its body in a catch-all that hands any Throwable to
        // GaeaExceptionCatcher instead of letting it propagate.
        try {
            super.onCreate(savedInstanceState);
            // Both extras are null when the screen is started through startActivity(Activity,
            // Uri), which steers onCreate to the upload branch.
            mRemotePath = getIntent().getStringExtra(PARAM_REMOTE_PATH);
            mFileName = getIntent().getStringExtra(PARAM_FILE_NAME);
            // A failure in Navigate is only logged, and finish() runs either way.
            if (!AccountSession.INSTANCE.isLogin()) {
                try {
                    Navigate.startFromBTDownloadActivity(this, getIntent().getData());
                } catch (Exception e) {
                    DebugLog.w(TAG, "传入参数有误", e);
                }
                finish();
            } else if (TextUtils.isEmpty(mRemotePath) || TextUtils.isEmpty(mFileName)) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("TOTAL_FILE_REST",
                        "BT_LOCAL_FILE_REST");
                // uploadLocalBt touches views that are assigned only in initView, so it relies on
                // those views being set up by the time it runs.
                uploadLocalBt();
            } else {
                // onCreate runs on the UI thread, so runOnUiThread calls run() immediately; the
                // preview opens and finish() is called before the permission request below.
                runOnUiThread(this);
            }
            // The permission request is made on every branch, even after finish() has been called.
            new PermissionRequester(this).request();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPostCreate(@Nullable final Bundle savedInstanceState) {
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
            mIsPause = false;
            // Only one queued entry is run per resume; in this class only the success callback
            // adds entries.
            if (!mCache.isEmpty()) {
                runOnUiThread(mCache.remove());
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            mIsPause = true;
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // A transfer exists only if an upload was started. The job reads mTransmiter when it
            // executes, and cancel(false) runs on the scheduler rather than on the UI thread
            // during destruction.
            if (mTransmiter != null) {
                TaskScheduler.INSTANCE.submit(new ArchitectureJob("BTDownloadDialogRunnable") {
                    @Override
                    protected void performExecute() {
                        // Stop the transfer at background priority
                        android.os.Process.setThreadPriority(10);
                        mTransmiter.cancel(false);
                    }
                });
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void run() {
        final String pageSourceType = getIntent().getStringExtra(PARAM_TASK_FROM);
        new PreviewNavigator();
        PreviewNavigator.open(this, mFileName, mRemotePath, pageSourceType);
        finish();
    }

    /**
     * Sends only a data URI with no name or path extras, so a logged-in user goes to the upload
     * branch; the result returns to the caller under request code 18731.
     */
    public static void startActivity(@NonNull Activity activity, Uri uri) {
        activity.startActivityForResult(new Intent(activity, BTDownloadDialogActivity.class)
                .setData(uri), 18731);
    }


    /**
     * Supplies the name, path and source type, so onCreate opens the preview directly; the screen
     * is started without a request code, so the caller receives no result.
     */
    public static void startActivityFromRemote(final Activity activity, String filename,
                                               String path, String pageSourceType) {
        activity.startActivity(new Intent(activity, BTDownloadDialogActivity.class)
                .putExtra(PARAM_FILE_NAME, filename).putExtra(PARAM_REMOTE_PATH, path)
                .putExtra(PARAM_TASK_FROM, pageSourceType));
    }

    /**
     * Resets the screen to the uploading state, hiding Retry and restarting the spinner, so the
     * same method also serves the retry button.
     */
    private void uploadLocalBt() {
        mProgressView.setVisibility(View.VISIBLE);
        mProgressView.startAnimation(mAnimation);
        mRetryBtn.setVisibility(View.GONE);
        mDownloadStatus.setText(R.string.file_transfer_file_uploading);
        Uri uri = null;
        try {
            uri = getIntent().getData();
            DebugLog.d(TAG, "mimetype=" + getIntent().getType()
                    + " action=" + getIntent().getAction());
        } catch (Exception e) {
            DebugLog.w(TAG, "传入参数有误", e);
        }
        // If the URI is null, nothing is started and the spinner keeps turning with the uploading
        // message.
        if (uri != null) {
            RFile localFile = FileHashUtils.fromPath(uri.toString());
            mFileName = localFile.name();
            // For a local file named a.bt, the remote path becomes "/From：Remote Upload/a.bt", and
            // that path is what run() later previews.
            mRemotePath = "/From：Remote Upload" + File.separator
                    + mFileName;
            // The transfer is resumable and reports every outcome to mStatusCallback.
            TransmitterConfig config = new TransmitterConfig.TransmitterConfigBuilder()
                    .setSupportResume(true).setStatusCallback(mStatusCallback).build();
            mTransmiter = new FileTransmitter(-1,
                    localFile,
                    mRemotePath, mFileName, config, null, null,
                    AccountSession.INSTANCE.getAccountName(),
                    AccountSession.INSTANCE.getUid(), 1,
                    null);
            mTransmiter.start();
        }
    }

    @Override
    protected void initView() {
        // A linear interpolator keeps the rotation at a steady speed instead of easing in and out.
        mAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        mAnimation.setInterpolator(new LinearInterpolator());
        mProgressView = findViewById(R.id.fail_icon);
        mDownloadStatus = findViewById(R.id.message);
        mCancelBtn = findViewById(R.id.negative_btn);
        mRetryBtn = findViewById(R.id.positive_btn);
        // Retry starts hidden, and only the error handler shows it.
        mRetryBtn.setVisibility(View.GONE);
        changeCancelBtnStyle();
        initListener();
    }

    private void initListener() {
        mCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing triggers onDestroy, which cancels any running upload.
                finish();
            }
        });
        mRetryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                uploadLocalBt();
            }
        });
    }

    /**
     * If Cancel is not visible, neither branch matches and its style is left unchanged.
     */
    private void changeCancelBtnStyle() {
        if (mCancelBtn.getVisibility() == View.VISIBLE
                && mRetryBtn.getVisibility() == View.GONE) {
            mCancelBtn.setTextColor(Color.WHITE);
            mCancelBtn.setBackgroundResource(R.drawable.selector_offline_download_confirm_btn);
        } else if (mCancelBtn.getVisibility() == View.VISIBLE
                && mRetryBtn.getVisibility() == View.VISIBLE) {
            mCancelBtn.setTextColor(Color.BLACK);
            mCancelBtn.setBackgroundResource(R.drawable.selector_offline_download_retry_btn);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dialog_bt_download;
    }
}
