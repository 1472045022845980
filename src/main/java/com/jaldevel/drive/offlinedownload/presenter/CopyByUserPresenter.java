/*
 * Manages the destination cloud folder for saving files listed by path and name, and turns
 * operation results into user messages. Each constructor stores the request data, builds the
 * result receivers, then restores the last used folder from AppConfig. It reports that folder to
 * the IPathSelectTaker as a tentative choice and checks asynchronously whether it still exists.
 * FileIsExistResultReceiver settles the final folder and ends the selection. The folder picker can
 * replace it later, and the choice is persisted. CustomResultReceiver shows success or failure on
 * the view and routes error text through ErrorMessageReceiver, whose wording depends on mType.
 */
package com.jaldevel.drive.offlinedownload.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.files.provider.FileTaskLauncher;
import com.jaldevel.drive.kernel.android.util.AndroidFileUtils.FileNameUtils;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.offlinedownload.ui.view.ICopyByUserView;
import com.jaldevel.drive.sharelink.ui.presenter.view.Wap2NetdiskConstant;
import com.jaldevel.drive.ui.view.IPathSelectTaker;
import com.jaldevel.drive.util.receiver.ActivityResultReceiver;
import com.jaldevel.drive.util.receiver.BaseResultReceiver;
import com.jaldevel.drive.util.receiver.ErrorType;
import com.jaldevel.drive.vip.VipManager;

import java.util.ArrayList;

public class CopyByUserPresenter implements Wap2NetdiskConstant {


    // 转存功能默认保存路径的key
    private static final String COPY_BY_USER_PATH_KEY = "save_path_transfer";
    /**
     * Passed to the folder picker and matched in onActivityResult; results with any other request
     * code are ignored.
     */
    public static final int REQUEST_CODE_SELECT_PATH = 10001;

    ICopyByUserView view;
    /**
     * A value of 1 selects the getErrorMessage table and the "com.jaldevel.drive.RESULT_FAILED"
     * result key; any other value uses the shorter table in getErrorText and the other key.
     */
    final int mType;
    private String mSourceDir;
    private String mFilename;
    private String mShareId;
    /**
     * getDonePath reads element 0, so this list must be non-empty before a success result arrives.
     */
    ArrayList<String> filePaths;
    ArrayList<String> fileNames;

    private CustomResultReceiver resultReceiver;
    private ActivityResultReceiver initialReceiver;
    private FileIsExistResultReceiver fileExistReceiver;

    String ownerUk;


    /**
     * Starts at root, is replaced by the persisted path in initSavePath, and may be overwritten
     * again by the existence check or the folder picker.
     */
    private CloudFile mCurrentSelPath = new CloudFile("/");
    private IPathSelectTaker pathSelectTaker;



    /**
     * Stays -1 when the constructor without a size argument is used.
     */
    private long mFileSize = -1;
    private int mSourceType = -1;

    /**
     * 转存页面初始化
     * 此方法带有来源目录和文件大小
     *
     */
    public CopyByUserPresenter(ICopyByUserView view,
                               IPathSelectTaker pathSelectTaker, int type,
                               ArrayList<String> filePaths, String ownerUk,
                               String shareId, int sourceType,
                               String sourceDir, ArrayList<String> names, long fileSize) {

        this.view = view;
        this.filePaths = filePaths;
        this.fileNames = names;
        this.ownerUk = ownerUk;
        mShareId = shareId;
        mType = type;
        mSourceType = sourceType;
        mSourceDir = sourceDir;
        initReceivers(view.getActivity());
        this.pathSelectTaker = pathSelectTaker;
        mFileSize = fileSize;
        // Must run after pathSelectTaker is assigned, because initSavePath calls onPathSelectBegin
        // on it.
        initSavePath(this.view.getContext());
    }

    /**
     * The ErrorMessageReceiver is built first so CustomResultReceiver can hand error display to
     * it. new Handler() binds to the calling thread's Looper, so this must run on a looper thread.
     */
    private void initReceivers(Activity activity) {
        initialReceiver = new ErrorMessageReceiver(activity);
        resultReceiver = new CustomResultReceiver(this, new Handler(), initialReceiver);
    }

    /**
     * 用户转存到我的页面初始化
     *
     */
    public CopyByUserPresenter(ICopyByUserView view,
                               IPathSelectTaker pathSelectTaker, int type, ArrayList<String> filePaths,
                               String ownerUk, String shareId, int sourceType,
                               ArrayList<String> names) {
        // Leaves mSourceDir and mFilename null and mFileSize at -1.
        this.view = view;
        this.filePaths = filePaths;
        this.fileNames = names;
        this.ownerUk = ownerUk;
        mShareId = shareId;
        mType = type;
        mSourceType = sourceType;
        initReceivers(view.getActivity());
        this.pathSelectTaker = pathSelectTaker;
        initSavePath(this.view.getContext());
    }

    /**
     * 转存页面初始化
     * 此方法带有文件名和文件大小
     */
    public CopyByUserPresenter(ICopyByUserView view,
                               IPathSelectTaker pathSelectTaker, int type, ArrayList<String> filePaths,
                               String ownerUk, String shareId, String filename,
                               int sourceType, ArrayList<String> names, long fileSize) {
        // Sets mFilename instead of a source directory, so mSourceDir stays null.
        this.view = view;
        this.filePaths = filePaths;
        this.fileNames = names;
        this.ownerUk = ownerUk;
        mShareId = shareId;
        mType = type;
        initReceivers(view.getActivity());
        mSourceType = sourceType;
        mFilename = filename;
        mFileSize = fileSize;
        this.pathSelectTaker = pathSelectTaker;
        initSavePath(this.view.getContext());
    }


    /**
     * A missing or empty stored value falls back to "/". The taker receives this tentative folder
     * at once, and the receiver later confirms it or resets it to root.
     */
    private void initSavePath(Context context) {
        String savePath = AppConfig.getInstance().getString(COPY_BY_USER_PATH_KEY);
        if (TextUtils.isEmpty(savePath)) {
            savePath = "/";
        }

        mCurrentSelPath = new CloudFile(savePath);

        // A fresh receiver is created on each call, on the current thread's Looper.
        fileExistReceiver = new FileIsExistResultReceiver(this, new Handler());

        pathSelectTaker.onPathSelectBegin(mCurrentSelPath);
        CloudFileService.checkPathExists(context, savePath, fileExistReceiver);
    }

    public void openPathSelector() {
        // The picker opens at the current destination. The cast requires the view's context to be
        // a BaseActivity.
        FileTaskLauncher.selectFolder((BaseActivity) view.getContext(), 103, mCurrentSelPath, REQUEST_CODE_SELECT_PATH);
    }

    /**
     * Only a matching request code with RESULT_OK and non-null data changes anything. A cancelled
     * picker leaves both the selection and the stored path untouched.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_PATH && resultCode == Activity.RESULT_OK && data != null) {
            mCurrentSelPath = data
                    .getParcelableExtra("SELECT_PATH");
            view.showCurrentTargetPath(mCurrentSelPath);
            // Persisting here means the next presenter starts from this folder in initSavePath.
            // The commit call follows putString so the value is written.
            AppConfig.getInstance().putString(COPY_BY_USER_PATH_KEY, mCurrentSelPath.getFilePath());
            AppConfig.getInstance().commit();
        }
    }

    /**
     * Type 1 delegates to getErrorMessage, which appends the code. Other types use this smaller
     * table with no code suffix. For example, type 0 with code 144 gets its own string, while code
     * 5 falls to the default.
     */
    public String getErrorText(int resultCode, Activity activity) {
        if (1 == mType) {
            return getErrorMessage(resultCode, activity);
        }
        String errorString;
        switch (resultCode) {
            case -10:
                errorString = activity.getString(2132282535);
                break;
            case -8:
                errorString = activity
                        .getString(2132282532);
                break;
            case 144:
                errorString = activity.getString(2132282539);
                break;
            default:
                errorString = activity.getString(2132282531);
                break;
        }
        return errorString;
    }

    public static String getVipHintText(Activity activity) {
        if (VipManager.isVip()) {
            return activity.getString(2132282537);
        } else {
            if (VipManager.isVip()) {
                return activity.getString(2132282538);
            } else {
                if (!VipManager.isVip()) {
                    return activity.getString(2132282536);
                } else {
                    return activity.getString(2132282535);
                }
            }
        }
    }

    /**
     * Several codes share one message: 4, 111 and 114 map to the same string, and -8 and -7 map to
     * another. The result always ends with the code, so code 111 yields that message followed by
     * "(111)".
     */
    public static String getErrorMessage(int retCode, Activity activity) {
        String errorString;
        switch (retCode) {
            case 4:
            case 111:
            case 114:
                errorString = activity.getString(2132282540);
                break;
            case -8:
            case -7:
                errorString = activity
                        .getString(2132282533);
                break;
            case -9:
                errorString = activity.getString(2132282534);
                break;
            case -32:
            case -31:
                // Codes -31 and -32 take their text from getVipHintText, which checks
                // VipManager.isVip().
                errorString = getVipHintText(activity);
                break;
            case -30:
                errorString = activity.getString(2132282532);
                break;
            default:
                errorString = activity.getString(2132282531);
                break;
        }
        if (errorString != null) {
            errorString = errorString + "(" + retCode + ")";
        }
        return errorString;
    }


    /**
     * Receives the outcome of the operation for this presenter. It is given initialReceiver so
     * that error text is produced by ErrorMessageReceiver.
     */
    private static class CustomResultReceiver extends
            BaseResultReceiver<CopyByUserPresenter> {


        private CustomResultReceiver(CopyByUserPresenter presenter, Handler handler,
                                     ActivityResultReceiver receiver) {
            super(presenter, handler, receiver);
        }

        /**
         * True if the view is gone, its activity is null or finishing, or the view reports it is
         * being destroyed.
         */
        private boolean isActivityFinished(CopyByUserPresenter presenter) {
            return presenter.view == null ||
                    presenter.view.getActivity() == null || presenter.view.getActivity().isFinishing() ||
                    presenter.view.isDestroying();
        }

        @Override
        protected boolean onInterceptResult(CopyByUserPresenter presenter, int resultCode, Bundle resultData) {
            if (isActivityFinished(presenter)) {
                return !super.onInterceptResult(presenter, resultCode, resultData);
            }
            return super.onInterceptResult(presenter, resultCode, resultData);
        }

        /**
         * Reports one path: the current destination folder joined with the file name of the first
         * source path.
         */
        @Override
        protected void onSuccess(CopyByUserPresenter presenter, Bundle resultData) {
            super.onSuccess(presenter, resultData);

            presenter.view.showSuccess(getDonePath(presenter), false);
        }

        /**
         * Errors other than server errors always show an empty error text. A server error shows it
         * only when the failed list under getResultKey is empty and resultCode is 0. Every path
         * still defers to the base handling.
         */
        @Override
        protected boolean onFailed(CopyByUserPresenter presenter, ErrorType errorType, int resultCode,
                                   Bundle resultData) {
            if (errorType != ErrorType.SERVER_ERROR) {
                presenter.view.showError("");
            } else {
                ArrayList<Parcelable> failedList = resultData.getParcelableArrayList(getResultKey(presenter));
                if (CollectionUtils.isEmpty(failedList) && resultCode == 0) {
                    presenter.view.showError("");
                    return super.onFailed(presenter, errorType, resultCode, resultData);
                }
            }
            return super.onFailed(presenter, errorType, resultCode, resultData);
        }

        /**
         * Picks the bundle key for the failed list according to mType, matching the choice made in
         * getErrorText.
         */
        private String getResultKey(CopyByUserPresenter presenter) {
            return presenter.mType == 1 ? "com.jaldevel.drive.RESULT_FAILED" : "com.torsavio.RESULT_FAILED";
        }

        private ArrayList<String> getDonePath(CopyByUserPresenter presenter) {
            ArrayList<String> donePath = new ArrayList<String>(1);
            donePath.add(FileNameUtils.buildPath(presenter.mCurrentSelPath
                            .getFilePath(),
                    FileNameUtils.getFileName(presenter.filePaths.get(0))));
            return donePath;
        }
    }

    /**
     * Built with no ActivityResultReceiver, so a failed existence check shows no error message and
     * only resets the folder.
     */
    private static class FileIsExistResultReceiver extends
            BaseResultReceiver<CopyByUserPresenter> {

        FileIsExistResultReceiver(CopyByUserPresenter presenter, Handler handler) {
            super(presenter, handler, null);
        }

        /**
         * Root stays root. Any other path falls back to root when the bundle is null or lacks a
         * true existence flag, so "/Old" with the flag false becomes "/". A CloudFile in the
         * bundle then overrides either result before the taker is told.
         */
        @Override
        protected void onSuccess(CopyByUserPresenter presenter, Bundle resultData) {
            super.onSuccess(presenter, resultData);
            if ("/".equals(presenter.mCurrentSelPath.getFilePath())) {
                presenter.mCurrentSelPath = new CloudFile("/");
            } else {
                boolean isPathExist = resultData != null
                        && resultData.getBoolean("com.jaldevel.EXTRA_FILE_PATH_EXIST");

                if (!isPathExist) {
                    presenter.mCurrentSelPath = new CloudFile("/");
                }
            }
            if(resultData != null && resultData.getParcelable("com.jaldevel.EXTRA_FILE_BEAN") instanceof CloudFile){
                presenter.mCurrentSelPath = resultData.getParcelable("com.jaldevel.EXTRA_FILE_BEAN");
            }
            if(null != presenter.pathSelectTaker){
                presenter.pathSelectTaker.onPathSelectEnd(presenter.mCurrentSelPath);
            }
        }

        @Override
        protected boolean onFailed(CopyByUserPresenter presenter, ErrorType errorType, int resultCode,
                                   Bundle resultData) {
            // Any failure resets the destination to root, and onPathSelectEnd is still called so
            // the taker is not left waiting.
            presenter.mCurrentSelPath = new CloudFile("/");
            if(null != presenter.pathSelectTaker){
                presenter.pathSelectTaker.onPathSelectEnd(presenter.mCurrentSelPath);
            }
            return !super.onFailed(presenter, errorType, resultCode, resultData);
        }
    }

    /**
     * Non-static so it can call this presenter's getErrorText. Network errors get one fixed
     * message, and every other error type goes through the mType-dependent tables.
     */
    private class ErrorMessageReceiver extends ActivityResultReceiver {

        private ErrorMessageReceiver(Activity activity) {
            super(activity);
        }

        @Override
        protected String buildErrorMessage(ErrorType errorType, int resultCode, Bundle resultData,
                                 Activity activity) {

            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(2132280952);
            }
            return getErrorText(resultCode, activity);
        }

        @Override
        protected void onErrorHandled() {
        }

    }

    /**
     * May return the tentative persisted folder if called before the existence check has finished.
     */
    public CloudFile getCurrentSelPath() {
        return mCurrentSelPath;
    }
}
