/*
 * Presenter for copying shared files into the user's cloud drive, holding the target folder and
 * turning task results into view calls. On construction it restores the last folder from the
 * "save_path_transfer" config entry, tells the path taker selection has begun, and starts an
 * existence check whose receiver settles the folder and ends the selection. selectPath opens the
 * folder picker, and onActivityResult stores and persists the choice. Copy results go to a
 * receiver that shows an error or a success path built from the folder and the first file name,
 * with error text depending on mode.
 */
package com.cyviren.compass.offlinedownload.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.files.provider.SelectFolderLauncher;
import com.cyviren.compass.offlinedownload.ui.view.ICopyByUserView;
import com.cyviren.compass.sharelink.ui.presenter.view.Wap2NetdiskConstant;
import com.cyviren.compass.ui.view.IPathSelectTaker;
import com.cyviren.compass.util.receiver.ActivityResultReceiver;
import com.cyviren.compass.util.receiver.BaseResultReceiver;
import com.cyviren.compass.util.receiver.ErrorType;
import com.cyviren.compass.vip.VipInfoManager;

import java.util.ArrayList;

public class CopyByUserPresenter implements Wap2NetdiskConstant {

    /**
     * Mode 1 selects getErrorMessage and the jaldevel failed-result key; every other value uses
     * the alternate mappings.
     */
    private final int mode;

    private ICopyByUserView view;

    /**
     * Only the first entry is read, by getDonePath, so a successful result needs at least one path
     * here.
     */
    private ArrayList<String> filePaths;

    //错误提示的接收器
    private ActivityResultReceiver errorTipReceiver;

    //默认保存路径
    private CloudFile savePath = new CloudFile("/");

    /**
     * Receives the existence check that initPathSelection starts; it may replace savePath once the
     * check answers.
     */
    private FileIsExistResultReceiver fileExistReceiver;

    private IPathSelectTaker pathSelectTaker;

    public CopyByUserPresenter(ICopyByUserView view,
                               IPathSelectTaker pathSelectTaker,
                               int mode,
                               ArrayList<String> filePaths,
                               String title,
                               String seKey,
                               int position,
                               ArrayList<String> customData) {
        // view must be set before initErrorReceiver, which reads view.getActivity();
        // pathSelectTaker must be set before initPathSelection, which calls onPathSelectBegin on
        // it.
        this.view = view;
        this.filePaths = filePaths;
        this.mode = mode;
        initErrorReceiver(this.view.getActivity());
        this.pathSelectTaker = pathSelectTaker;
        // Starts the asynchronous folder check, so savePath can change after the constructor
        // returns.
        initPathSelection(this.view.getContext());
    }

    public CopyByUserPresenter(ICopyByUserView view,
                               IPathSelectTaker pathSelectTaker,
                               int mode,
                               ArrayList<String> filePaths,
                               String title,
                               String seKey,
                               int position,
                               String ad,
                               ArrayList<String> customData,
                               long shareId) {
        // Same order as the first constructor: view before the error receiver, path taker before
        // the path check.
        this.view = view;
        this.filePaths = filePaths;
        this.mode = mode;
        initErrorReceiver(this.view.getActivity());
        this.pathSelectTaker = pathSelectTaker;
        initPathSelection(this.view.getContext());
    }

    public CopyByUserPresenter(ICopyByUserView view,
                               IPathSelectTaker pathSelectTaker,
                               int mode,
                               ArrayList<String> filePaths,
                               String title,
                               String seKey,
                               String ad,
                               int position,
                               ArrayList<String> customData,
                               long shareId) {
        // Same order again; this overload differs only in where ad sits among the parameters.
        this.view = view;
        this.filePaths = filePaths;
        this.mode = mode;
        initErrorReceiver(this.view.getActivity());
        this.pathSelectTaker = pathSelectTaker;
        initPathSelection(this.view.getContext());
    }

    /**
     * Picks one of the VIP-related strings according to VipInfoManager.isVip(); used for errno -31
     * and -32.
     */
    @NonNull
    private static String getVipErrorMessage(@NonNull Activity activity) {
        if (VipInfoManager.isVip()) {
            return activity.getString(2132282668);
        }
        if (VipInfoManager.isVip()) {
            return activity.getString(2132282669);
        }
        if (!VipInfoManager.isVip()) {
            return activity.getString(2132282667);
        }
        return activity.getString(2132282666);
    }

    /**
     * Maps a task errno to a message and appends the errno in parentheses, so errno 4 gives the
     * shared text for 4, 111 and 114 followed by "(4)".
     */
    public static String getErrorMessage(int errno, @NonNull Activity activity) {
        String retMsg;
        switch (errno) {
            case -32:
                retMsg = getVipErrorMessage(activity);
                break;
            case -31:
                retMsg = getVipErrorMessage(activity);
                break;
            case -30:
                retMsg = activity.getString(2132282663);
                break;
            case 4:
            case 111:
            case 114:
                retMsg = activity.getString(2132282671);
                break;
            case -8:
            case -7:
                retMsg = activity.getString(2132282664);
                break;
            case -9:
                retMsg = activity.getString(2132282665);
                break;
            default:
                retMsg = activity.getString(2132282662);
                break;
        }
        return retMsg != null ? retMsg + "(" + errno + ")" : null;
    }

    /**
     * Mode 1 reuses getErrorMessage with its errno suffix; other modes return bare strings: -10,
     * -8 and 144 have their own text and every other errno gets the generic one.
     */
    public String getErrorMessageForMode(int errno, @NonNull Activity activity) {
        if (1 == this.mode) {
            return getErrorMessage(errno, activity);
        }

        switch (errno) {
            case -10:
                return activity.getString(2132282666);
            case -8:
                return activity.getString(2132282663);
            case 144:
                return activity.getString(2132282670);
            default:
                return activity.getString(2132282662);
        }
    }
    private void initErrorReceiver(Activity activity) {
        // The error receiver is built from the view's activity and handed to the copy result
        // receiver, which uses it for error tips.
        errorTipReceiver = new ErrorTipResultReceiver(activity);
        new CustomResultReceiver(this, new Handler(), errorTipReceiver);
    }
    /**
     * Supplies error text: network failures get one fixed string whatever the errno, other
     * failures go through getErrorMessageForMode.
     */
    private class ErrorTipResultReceiver extends ActivityResultReceiver {

        @Override
        protected void onFinish() {
        }

        @Override
        protected String getErrorTip(ErrorType errorType,
                                     int errno, @NonNull Bundle resultData, @NonNull Activity activity) {
            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(2132281074);
            }
            return getErrorMessageForMode(errno, activity);
        }

        private ErrorTipResultReceiver(@NonNull Activity activity) {
            super(activity);
        }
    }

    /**
     * Handles the copy task result for the presenter: failure shows an error on the view, success
     * shows the expected path of the copied file.
     */
    private static class CustomResultReceiver extends
            BaseResultReceiver<CopyByUserPresenter> {
        private CustomResultReceiver(@NonNull CopyByUserPresenter context,
                                     @NonNull Handler handler, ActivityResultReceiver errorReceiver) {
            super(context, handler, errorReceiver);
        }

        @Override
        protected boolean onFailed(@NonNull CopyByUserPresenter context,
                                   @NonNull ErrorType errorType, int errno,
                                   @NonNull Bundle resultData) {
            // A server error whose result still lists files under the mode's failed key, or
            // carries a nonzero errno, goes straight to the base handling without calling
            // showError.
            if (errorType == ErrorType.SERVER_ERROR) {
                ArrayList<CloudFile> doneFilesPath = resultData
                        .getParcelableArrayList(getResultKey(context));
                if (!CollectionUtils.isEmpty(doneFilesPath) || errno != 0) {
                    return super.onFailed(context, errorType, errno,
                            resultData);
                }
            }
            // Reached for every non-server error, and for a server error with an empty list and
            // errno 0.
            context.view.showError("");
            return super.onFailed(context, errorType, errno, resultData);
        }

        @Override
        protected boolean onInterceptResult(
                @NonNull CopyByUserPresenter context, int resultCode,
                Bundle resultData) {
            // When the screen is gone or closing, the base decision is inverted; otherwise it is
            // returned as is.
            if (isActivityFinished(context)) {
                return !super.onInterceptResult(context, resultCode,
                        resultData);
            }
            return super.onInterceptResult(context, resultCode, resultData);
        }

        @Override
        protected void onSuccess(@NonNull CopyByUserPresenter context,
                                 @Nullable Bundle resultData) {
            super.onSuccess(context, resultData);
            //dont care resultData
            context.view.showSuccess(getDonePath(context), false);
        }

        private boolean isActivityFinished(
                @NonNull CopyByUserPresenter context) {
            // Checks run in order, so getActivity() is only called on a non-null view and
            // isFinishing() only on a non-null activity.
            return context.view == null
                    || context.view.getActivity() == null
                    || context.view.getActivity().isFinishing()
                    || context.view.isDestroying();
        }

        /**
         * The key depends on the mode: mode 1 uses the jaldevel key, and every other mode uses the
         * mars key.
         */
        private String getResultKey(@NonNull CopyByUserPresenter context) {
            // Mode 1 reads the list under the jaldevel failed key; any other mode reads it under
            // the "com.torsavio" failed key.
            if (context.mode != 1) {
                return "com.torsavio.RESULT_FAILED";
            } else {
                return "com.jaldevel.drive.RESULT_FAILED";
            }
        }

        private ArrayList<String> getDonePath(
                @NonNull CopyByUserPresenter context) {
            // Builds a one-entry list by joining, through PathUtils, the current save folder with
            // the file name of filePaths.get(0); an empty filePaths makes get(0) throw
            // IndexOutOfBoundsException.
            ArrayList<String> resultPathList = new ArrayList<String>(1);
            String newPath = PathUtils.getChild(
                    context.savePath.getFilePath(),
                    PathUtils.getFileName(context.filePaths.get(0)));
            resultPathList.add(newPath);
            return resultPathList;
        }
    }

    public CloudFile getTargetPath() {
        return savePath;
    }

    /**
     * Only request 10001, which selectPath sends, with RESULT_OK and data changes the
     * target. The choice is stored under "save_path_transfer", so later presenters start from it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10001
                && resultCode == Activity.RESULT_OK
                && data != null) {
            // Replaces the folder with the parcelable that the picker returns under "SELECT_PATH".
            savePath = data.getParcelableExtra("SELECT_PATH");
            view.showCurrentTargetPath(savePath);
            // Persists the choice and commits it, so a presenter created later reads it back in
            // initPathSelection.
            ConfigManager3.getInstance().putString("save_path_transfer", savePath.getFilePath());
            ConfigManager3.getInstance().commit();
        }
    }

    private void initPathSelection(Context context) {
        // A missing or empty stored path falls back to the root "/".
        String path = ConfigManager3.getInstance().getString("save_path_transfer");
        if (TextUtils.isEmpty(path)) {
            path = "/";
        }
        savePath = new CloudFile(path);
        fileExistReceiver = new FileIsExistResultReceiver(this, new Handler());
        // The taker sees the tentative folder first; onPathSelectEnd follows from
        // FileIsExistResultReceiver once the check answers.
        pathSelectTaker.onPathSelectBegin(savePath);
        CloudFileTaskLauncher.startFilePathExists(context, path, fileExistReceiver);
    }

    public void selectPath() {
        // Request code 10001 is what onActivityResult matches; the view's context must be a
        // BaseActivity or the cast throws ClassCastException.
        SelectFolderLauncher.startSelectFolderForActivity((BaseActivity) view.getContext(), 103, savePath, 10001);
    }

    /**
     * Settles the restored folder after the existence check; every outcome ends with
     * onPathSelectEnd if a path taker is set.
     */
    private static class FileIsExistResultReceiver extends BaseResultReceiver<CopyByUserPresenter> {

        FileIsExistResultReceiver(CopyByUserPresenter context, Handler handler) {
            super(context, handler, null);
        }

        @Override
        protected boolean onFailed(@NonNull CopyByUserPresenter context, @NonNull ErrorType errorType,
                                   int errno, @NonNull Bundle resultData) {
            // Any failed check falls back to the root so the presenter never keeps an unverified
            // folder.
            context.savePath = new CloudFile("/");
            if (context.pathSelectTaker != null) {
                context.pathSelectTaker.onPathSelectEnd(context.savePath);
            }
            // Returns the negation of the base result.
            return !super.onFailed(context, errorType, errno, resultData);
        }

        @Override
        protected void onSuccess(@NonNull CopyByUserPresenter context, @Nullable Bundle resultData) {
            super.onSuccess(context, resultData);
            // The root needs no check; for any other folder the "EXTRA_FILE_PATH_EXIST" flag
            // decides, and a null result or a false flag resets to root, so "/movies" with no flag
            // becomes "/".
            if ("/".equals(context.savePath.getFilePath())) {
                context.savePath = new CloudFile("/");
            } else {
                boolean isPathExist = false;
                if (resultData != null) {
                    isPathExist = resultData.getBoolean("com.jaldevel.EXTRA_FILE_PATH_EXIST");
                }
                if (isPathExist == false) {
                    context.savePath = new CloudFile("/");
                }
            }
            // A CloudFile in the result under "EXTRA_FILE_BEAN" replaces savePath whatever the
            // existence flag said.
            if (resultData != null && resultData.getParcelable("com.jaldevel.EXTRA_FILE_BEAN") instanceof CloudFile) {
                context.savePath = resultData.getParcelable("com.jaldevel.EXTRA_FILE_BEAN");
            }
            if (context.pathSelectTaker != null) {
                context.pathSelectTaker.onPathSelectEnd(context.savePath);
            }
        }
    }
}
