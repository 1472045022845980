/*
 * Dialog-style activity for a BT file, which runs in one of two modes chosen in onCreate. When the
 * intent carries a remote path and file name (startActivityFromRemote), it calls run() at once,
 * which opens the BT file dialog through OpenFileHelper and finishes. Otherwise (startActivity
 * with a data Uri), it uploads that local file with MultiUploadTransmitter under "/From：Remote
 * Upload", shows a spinning progress image, and on success takes the same run() path. Upload
 * callbacks post their UI work with runOnUiThread. A success that arrives while the activity is
 * paused waits in mCache until onResume. Without a valid session, the Uri goes to Navigate and the
 * activity finishes.
 */
package com.cyviren.compass.offlinedownload.ui;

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

import com.valnetec.drive.R;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.jaldevel.drive.permission.request.PermissionChecker;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.transfer.transmitter.MultiUploadTransmitter;
import com.cyviren.compass.transfer.transmitter.TransferConfig;
import com.cyviren.compass.transfer.transmitter.statuscallback.IStatusCallback;
import com.cyviren.compass.ui.Navigate;
import com.cyviren.compass.ui.preview.OpenFileHelper;

import java.io.File;
import java.util.LinkedList;

/**
 * 服务器上传本地bt文件
 */

public class BTDownloadDialogActivity extends BaseActivity implements Runnable {

    private static final String TAG = "BTDownloadDialogActivity";

    private static final String PARAM_FILE_NAME = "param_file_name";
    private static final String PARAM_REMOTE_PATH = "param_remote_path";

    private static final String PARAM_TASK_FROM = "param_task_from";

    private Button mCancelBtn;
    private Button mRetryBtn;
    private TextView mDownloadStatus;

    private ImageView mProgressView;

    private String mRemotePath;
    private String mFileName;

    /**
     * True from onPause until the next onResume; onSuccess uses it to decide whether run() may
     * execute now.
     */
    private boolean mIsPause;

    /**
     * Runnables held back while paused; onSuccess only ever adds this activity, and onResume takes
     * one per resume.
     */
    private LinkedList<Runnable> mCache = new LinkedList<>();

    /**
     * Stays null in remote mode; each uploadLocalBt call with a Uri replaces it with a new
     * transmitter.
     */
    private MultiUploadTransmitter mTransmiter;

    private Animation mAnimation;

    /**
     * Cancel shown alone gets white text on bg_selector_btn, and cancel beside retry gets black
     * text on the dialog selector. Any other state, such as cancel hidden, leaves the style
     * untouched, so call this after every change to retry's visibility.
     */
    private void changeCancelBtnStyle() {
        if (mCancelBtn.getVisibility() == View.VISIBLE && mRetryBtn.getVisibility() == View.GONE) {
            mCancelBtn.setTextColor(Color.WHITE);
            mCancelBtn.setBackgroundResource(R.drawable.bg_selector_btn);
        } else if (mCancelBtn.getVisibility() == View.VISIBLE && mRetryBtn.getVisibility() == View.VISIBLE) {
            mCancelBtn.setTextColor(Color.BLACK);
            mCancelBtn.setBackgroundResource(R.drawable.dialog_cancel_button_selector);
        }
    }

    private void initListener() {
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * The Uri is the local BT file to upload; the caller later gets RESULT_OK under request code
     * 18731 if the upload succeeds.
     */
    public static void startActivity(Activity activity, Uri extra) {
        activity.startActivityForResult(new Intent(activity, BTDownloadDialogActivity.class).setData(extra),
                18731);
    }

    /**
     * Supplies both name and path, so onCreate takes the remote branch and skips the upload.
     */
    public static void startActivityFromRemote(Activity activity, String fileName, String remotePath,
                                               String taskFrom) {
        activity.startActivity(new Intent(activity, BTDownloadDialogActivity.class).putExtra(PARAM_FILE_NAME, fileName)
                .putExtra(PARAM_REMOTE_PATH, remotePath)
                .putExtra(PARAM_TASK_FROM, taskFrom));
    }

    /**
     * Called from onCreate and by the retry button; it resets the UI to the in-progress state
     * before any transfer starts. With a file named a.torrent, mFileName becomes a.torrent and
     * mRemotePath "/From：Remote Upload/a.torrent". If the intent has no data, the spinner keeps
     * turning and no transfer begins.
     */
    private void uploadLocalBt() {
        mProgressView.setVisibility(View.VISIBLE);
        mProgressView.startAnimation(mAnimation);
        mRetryBtn.setVisibility(View.GONE);
        mDownloadStatus.setText(R.string.bt_is_being_downloaded);
        RFile file = null;
        Uri extra = null;
        // Any exception reading the data leaves extra null, which means no upload.
        try {
            extra = getIntent().getData();
        } catch (Exception e) {
            // ignore: no local file to upload
        }
        if (extra != null) {
            file = RFileFactoryKt.toRFile(extra.toString());
            mFileName = file.name();
            mRemotePath = "/From：Remote Upload" + File.separator + mFileName;

            TransferConfig.Builder builder = new TransferConfig.Builder();
            builder.setResumeEnabled(true);
            builder.setStatusCallback(mStatusCallback);
            TransferConfig config = builder.build();
            // Credentials are read from Account when each transmitter is built, so a retry uses
            // the current session.
            mTransmiter = new MultiUploadTransmitter(-1, file, mRemotePath, mFileName,
                    config, null, null,
                    Account.INSTANCE.getSecretKey(), Account.INSTANCE.getAccessToken(), 1, null);
            mTransmiter.setRemotePath(mRemotePath);
            mTransmiter.start();
        }
    }

    @Override
    protected void initView() {
        mAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.clockwise_rotate_animation);
        LinearInterpolator lir = new LinearInterpolator();
        mAnimation.setInterpolator(lir);

        mProgressView = (ImageView) findViewById(R.id.image_loading);
        mDownloadStatus = (TextView) findViewById(R.id.download_status);
        mCancelBtn = (Button) findViewById(R.id.dialog_button_cancel);
        mRetryBtn = (Button) findViewById(R.id.dialog_button_retry);
        mRetryBtn.setVisibility(View.GONE);
        changeCancelBtnStyle();
        initListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == 1000) {
                if (resultCode == RESULT_OK && data != null) {
                    boolean isAllPermissionGranted = data.getBooleanExtra(
                            "key_all_permission_granted", false);
                    if (!isAllPermissionGranted) {
                        finish();
                    }
                }
            }

        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            mRemotePath = getIntent().getStringExtra(PARAM_REMOTE_PATH);
            mFileName = getIntent().getStringExtra(PARAM_FILE_NAME);
            if (!Account.INSTANCE.hasValidSession()) {
                try {
                    // Failures in the hand-off are ignored because finish() follows either way.
                    Navigate.startFromBTDownloadActivity(this, getIntent().getData());
                } catch (Exception e) {
                    // ignore: the activity finishes anyway
                }
                finish();
            } else {
                // Missing either extra selects local mode; uploadLocalBt then sets both fields
                // from the file.
                if (TextUtils.isEmpty(mRemotePath) || TextUtils.isEmpty(mFileName)) {
                    //本地文件
                    StatisticsLogForMutilFields.getInstance().updateCount("TOTAL_FILE_REST", "BT_LOCAL_FILE_REST");
                    uploadLocalBt();
                } else {
                    //网盘文件
                    runOnUiThread(this);
                }
            }
            PermissionChecker permissionChecker = new PermissionChecker(this);
            permissionChecker.checkAllPermissions();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bt_download;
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
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            if (mTransmiter != null) {
                TaskSchedulerImpl.INSTANCE.submitHigh(new TimedJob(
                        "BTDownloadDialogRunnable") {
                    @Override
                    protected void performExecute() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        mTransmiter.stop(false);
                    }
                });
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
    protected void onResume() {
        try {
            super.onResume();
            mIsPause = false;
            // Only one deferred runnable is run per resume; running it opens the BT dialog and
            // finishes.
            if (!mCache.isEmpty()) {
                runOnUiThread(mCache.remove());
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void run() {
        String taskFrom = getIntent().getStringExtra(PARAM_TASK_FROM);
        OpenFileHelper.openBtFileDialog(this, mFileName, mRemotePath, taskFrom);
        finish();
    }

    private final IStatusCallback mStatusCallback = new IStatusCallback() {
        @Override
        public void onFailed(final int reason, String errorMsg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failure that arrives after the activity started finishing changes no
                    // views.
                    if (isFinishing() || getContext() == null) {
                        return;
                    }
                    int errnoId;
                    // Reasons 101, 102 and any unlisted code also reveal retry. For 2000, 2001 and
                    // 2007 only the text changes: retry stays gone, so after changeCancelBtnStyle
                    // cancel keeps its solo style.
                    switch (reason) {
                        case 101:
                        case 102:
                            errnoId = 2132282451;
                            mRetryBtn.setVisibility(View.VISIBLE);
                            break;
                        case 2000:
                            errnoId = 2132282482;
                            break;
                        case 2001:
                            errnoId = 2132280102;
                            break;
                        case 2007:
                            errnoId = 2132282264;
                            break;
                        default:
                            errnoId = 2132282924;
                            mRetryBtn.setVisibility(View.VISIBLE);
                            break;
                    }

                    // The spinner stops in every failure case, and the cancel style is set again
                    // because retry may have just appeared.
                    mProgressView.clearAnimation();
                    mProgressView.setVisibility(View.GONE);
                    mDownloadStatus.setText(errnoId);
                    changeCancelBtnStyle();
                }
            });
        }

        @Override
        public int onProgress(long totalSize, long transferedSize) {
            return 0;
        }

        @Override
        public void onSuccess(String targetPath) {
            if (isFinishing() || getContext() == null) {
                return;
            }
            // The result is set before the UI hand-off, so finishing later in run() returns
            // RESULT_OK to a caller that used startActivity.
            setResult(RESULT_OK);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While paused, the activity queues itself in mCache for onResume instead of
                    // opening the dialog and finishing now.
                    if (mIsPause) {
                        mCache.add(BTDownloadDialogActivity.this);
                    } else {
                        BTDownloadDialogActivity.this.run();
                    }
                }
            });
        }
    };
}
