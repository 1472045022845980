package com.cyviren.compass.util.receiver;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * The screen side of a {@link BaseResultReceiver}: for an activity (held weakly, ignored once it
 * is finishing) it shows a failure the receiver left unhandled, through the error message and
 * the {@link FailedViewManager} that subclasses set up, and calls its hooks for each result:
 * success, failure, still operating (3), cancelled (4), then the hooks that end the wait
 * (hide the loading view...). A 3 ends no wait: with an empty bundle the task goes on in the
 * background; one that names an action (the task was turned down while its folder is refreshed)
 * also reaches onResultReceived, onResult, handleError and showErrorView, where the handlers
 * check that action.
 * Subclasses override the hooks under the names they use.
 */
public class ActivityResultReceiver {
    /** The server's errno for "a file of that name already exists". */
    static final int ERRNO_FILE_EXISTS = -8;
    /** The server's errno for "the path does not exist". */
    static final int ERRNO_PATH_NOT_EXISTS = -9;

    private final WeakReference<Activity> activityRef;

    public ActivityResultReceiver(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Nullable
    public Activity getActivity() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    /** The activity results are shown in, under the name some subclasses use. */
    @Nullable
    public Activity getHostActivity() {
        return getActivity();
    }

    /** Shows an unhandled failure: the message from getErrorMessage, through the failed views. */
    void showFailed(@NonNull ErrorType errorType, int errno, @NonNull Bundle resultData) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (errno == ERRNO_FILE_EXISTS) {
            onDuplicateFile(resultData);
        } else if (errno == ERRNO_PATH_NOT_EXISTS) {
            onTargetPathInvalid(resultData);
        }
        String message = getErrorMessage(errorType, errno, resultData, activity);
        FailedViewManager manager = new FailedViewManager();
        setupFailedViews(activity, manager);
        manager.show(activity, errno, message);
    }

    /** Calls the hooks for a result. */
    void onResultReceived(int resultCode, @NonNull Bundle resultData) {
        if (getActivity() == null) {
            return;
        }
        switch (resultCode) {
            case BaseResultReceiver.RESULT_SUCCESS:
                if (resultData.isEmpty()) {
                    onResultEmpty();
                    onNoResult();
                }
                onResultSuccess(resultData);
                onResultReceived(resultData);
                onResult(resultData);
                onSucceed(resultData);
                onSuccess2(resultData);
                showSuccessView(resultData);
                showResultToast(resultData);
                showDeleteToast(resultData);
                break;
            case BaseResultReceiver.RESULT_FAILED:
                onFailed(resultData);
                onResultFailed(resultData);
                handleFailure(resultData);
                handleError(resultData);
                showErrorView(resultData);
                break;
            case BaseResultReceiver.RESULT_OPERATING:
                onBusy(resultData);
                onShow();
                if (!resultData.isEmpty()) {
                    onResultReceived(resultData);
                    onResult(resultData);
                    handleError(resultData);
                    showErrorView(resultData);
                }
                return;
            case BaseResultReceiver.RESULT_CANCELLED:
                onCancelled(resultData);
                onCancelled();
                break;
            default:
                break;
        }
        hideLoading();
        hideProgress();
        dismissDialog();
        dismissLoadingView();
        dismissLoadingDialog();
        closeDialog();
        onFinish();
        onFinished();
        onComplete();
        onResultHandled();
        onReset();
    }

    /** The message for a failure; null shows none. Subclasses also name it getFailedMessage or getErrorTip. */
    @Nullable
    protected String getErrorMessage(ErrorType errorType, int errno, Bundle resultData,
                                     Activity activity) {
        return getFailedMessage(errorType, errno, resultData, activity);
    }

    @Nullable
    protected String getFailedMessage(ErrorType errorType, int errno, Bundle resultData,
                                      Activity activity) {
        return getErrorTip(errorType, errno, resultData, activity);
    }

    @Nullable
    protected String getErrorTip(ErrorType errorType, int errno, Bundle resultData,
                                 Activity activity) {
        return null;
    }

    /** Registers the actions that show failures; each name falls through to the next. */
    protected void setupFailedViews(Activity activity, FailedViewManager failedViewManager) {
        setupErrorActions(activity, failedViewManager);
    }

    protected void setupErrorActions(Activity activity, FailedViewManager failedViewManager) {
        setupFailedView(activity, failedViewManager);
    }

    protected void setupFailedView(Activity activity, FailedViewManager failedViewManager) {
        initFailedViews(activity, failedViewManager);
    }

    protected void initFailedViews(Activity activity, FailedViewManager failedViewManager) {
        dispatchResult(activity, failedViewManager);
    }

    protected void dispatchResult(Activity activity, FailedViewManager failedViewManager) {
        customHandler(activity, failedViewManager);
    }

    protected void customHandler(Activity activity, FailedViewManager failedViewManager) {
    }

    /** A success that carries no data. */
    protected void onNoResult() {
    }

    /** A failure because a file of that name already exists at the target (errno -8). */
    protected void onDuplicateFile(@Nullable Bundle resultData) {
    }

    /** A failure because the target path does not exist (errno -9). */
    protected void onTargetPathInvalid(@Nullable Bundle resultData) {
    }

    protected void onResultEmpty() {
    }

    protected void onResultSuccess(Bundle resultData) {
    }

    protected void onResultReceived(Bundle resultData) {
    }

    protected void onResult(Bundle resultData) {
    }

    protected void onSucceed(Bundle resultData) {
    }

    protected void onSuccess2(Bundle resultData) {
    }

    protected void showSuccessView(Bundle resultData) {
    }

    protected void showResultToast(Bundle resultData) {
    }

    protected void showDeleteToast(Bundle resultData) {
    }

    protected void onFailed(Bundle resultData) {
    }

    protected void onResultFailed(Bundle resultData) {
    }

    protected void handleFailure(Bundle resultData) {
    }

    protected void handleError(Bundle resultData) {
    }

    protected void showErrorView(Bundle resultData) {
    }

    protected void onBusy(Bundle resultData) {
    }

    protected void onShow() {
    }

    protected void onCancelled(Bundle resultData) {
    }

    /** The owner activity was recreated; savedInstanceState is its saved state. */
    protected void onRestoreState(Bundle savedInstanceState) {
    }

    protected void onCancelled() {
    }

    protected void hideLoading() {
    }

    protected void hideProgress() {
    }

    protected void dismissDialog() {
    }

    protected void dismissLoadingView() {
    }

    protected void dismissLoadingDialog() {
    }

    protected void closeDialog() {
    }

    protected void onFinish() {
    }

    protected void onFinished() {
    }

    protected void onComplete() {
    }

    protected void onResultHandled() {
    }

    /** Puts the screen's state back once a result has been handled. */
    protected void onReset() {
    }

    /** A result view with the default handling only: an unhandled failure is shown, no hooks. */
    public static class DefaultResultView extends ActivityResultReceiver {
        public DefaultResultView(Activity activity) {
            super(activity);
        }
    }
}
