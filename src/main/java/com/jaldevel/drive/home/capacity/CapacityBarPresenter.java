/*
 * Drives a storage capacity bar. A tap asks the cloud file service for the quota, and the result
 * comes back through a receiver that holds the presenter weakly. updateQuota then either sets the
 * bar at once or, on the first quota or when free space moved by 500 MB or more, animates progress
 * from zero with timed colour shifts. Progress is counted in points out of 1000 on a lazily
 * created ProgressDrawable, and the drawable calls back onProgressChanged so the used-size text
 * counts up with the bar. updateQuota, the animation's end listener and that callback share
 * isResetting and mQuota, and refreshProgress writes the final progress, colour and text when the
 * animation ends.
 */
package com.jaldevel.drive.home.capacity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountUtils;
import com.jaldevel.drive.base.service.ServiceErrorUtils;
import com.jaldevel.drive.business.widget.ProgressDrawable;
import com.jaldevel.drive.cloudfile.io.model.Quota;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.component.base.ErrorDialogHelper;
import com.jaldevel.drive.kernel.android.ext.WeakRefResultReceiver;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.util.FileSizeFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 容量进度条的Presenter,负责刷新容量，以及容量更新时的动画效果
 */
public class CapacityBarPresenter implements ProgressDrawable.OnProgressChangedListener {

    private static final String TAG = "CapacityBarPresenter";

    /**
     * Time of the last accepted tap in epoch milliseconds; onStorageClick ignores taps that come
     * within 500 ms of it.
     */
    private long lastClickTime = 0;

    // 最小显示进度
    private static final int MIN_PROGRESS = 60;

    // 进度条总共1000个点，动画时间3s，展示从零到当前容量的动画
    private static final int SEEK_MAX = 1000;

    private static final int ANIM_DURATION = 3 * 1000;

    // 500M容量差距
    private static final long QUOTA_DIFF = 500L * 1024 * 1024;

    /**
     * 超过这个点显示警告颜色
     */
    private static final int DOT_60 = 600;

    /**
     * 超过这个点显示错误颜色
     */
    private static final int DOT_90 = 900;

    /**
     * 第一个颜色动画的延迟时间
     */
    private static final int RED_ANIM_DELAY_ONE = ANIM_DURATION * DOT_60 / SEEK_MAX;

    /**
     * 第二个颜色动画的延迟时间
     */
    private static final int RED_ANIM_DELAY_TWO = ANIM_DURATION * DOT_90 / SEEK_MAX;

    /**
     * 第一个颜色动画的时长
     */
    private static final int RED_ANIM_DURATION_ONE = RED_ANIM_DELAY_TWO - RED_ANIM_DELAY_ONE;

    /**
     * Created lazily by getProgressDrawable with a range of SEEK_MAX points; updateQuota creates
     * it if no view has asked for it yet.
     */
    private ProgressDrawable mProgressDrawable;

    /**
     * Last quota accepted by updateQuota; it is null until the first one, and isQuotaChanged
     * treats that case as a change.
     */
    private Quota mQuota;

    private ICapacityBarView mView;

    private ResultReceiver mResultReceiver;

    /**
     * Handles the quota request result on the handler given at construction; the presenter is
     * reached only through a WeakReference, so a pending result does not keep it reachable from
     * here.
     */
    private static class SubResultReceiver extends WeakRefResultReceiver<ICapacityBarView> {

        private WeakReference<CapacityBarPresenter> presenterWeakReference;

        SubResultReceiver(CapacityBarPresenter presenter, ICapacityBarView obj, Handler handler) {
            super(obj, handler);
            presenterWeakReference = new WeakReference<>(presenter);
        }

        @Override
        @SuppressWarnings("cyclomaticcomplexity")
        protected void onResult(ICapacityBarView curView, int resultCode, Bundle resultData) {
            // Results for a view that is gone or whose activity is finishing are dropped, so no
            // toast, dialog or text is shown on a dead screen.
            if (curView == null || curView.getActivity() == null || curView.getActivity().isFinishing()) {
                return;
            }
            DebugLog.d(TAG, "onResult");
            switch (resultCode) {
                // Code 1 carries the Quota parcel under the RESULT key and code 2 signals failure;
                // any other code falls through the switch and is ignored.
                case 1:
                    // The class loader must be set before getParcelable so the Bundle can rebuild
                    // a Quota from the parcel.
                    resultData.setClassLoader(Quota.class.getClassLoader());
                    Quota quota = resultData.getParcelable("com.jaldevel.drive.RESULT");
                    if (presenterWeakReference.get() != null) {
                        presenterWeakReference.get().updateQuota(quota);
                    }
                    break;
                case 2:
                    curView.hideTotalStorage();
                    if (ServiceErrorUtils.isNetworkError(resultData)) {
                        ToastUtils.showToast(curView.getActivity(), R.string.network_exception_message);
                    }
                    // An error code opens the error dialog, and remote error info, if present, is
                    // handled as well.
                    if (resultData.containsKey("com.jaldevel.drive.ERROR")) {
                        int errorCode = resultData.getInt("com.jaldevel.drive.ERROR");
                        new ErrorDialogHelper().handleError(curView.getActivity(), errorCode);
                        RemoteExceptionInfo remoteExceptionInfo = resultData.getParcelable("com.jaldevel.drive.ERROR_INFO");
                        if (remoteExceptionInfo != null) {
                            new ErrorDialogHelper().handleRemoteException(curView.getActivity(), remoteExceptionInfo);
                        }
                    }
                    // After the error handling, the text is set to a failure message and the bar,
                    // if it has been created, is emptied to zero.
                    curView.showTotalStorageText(getString(R.string.requesting_disk_msg_failed));
                    CapacityBarPresenter presenter = presenterWeakReference.get();
                    if (presenter != null && presenter.mProgressDrawable != null) {
                        presenter.mProgressDrawable.setProgress(0);
                    }
                    break;
            }
        }
    }

    /**
     * Builds one colour tween on the drawable's progressColor property; ArgbEvaluator blends each
     * colour channel instead of the raw packed int, and the start delay lets it begin when the
     * progress tween reaches the matching point.
     */
    private Animator createColorAnimator(long delayTime, long animDuration, int originColorRes, int destColorRes) {
        ObjectAnimator colorAnimation = ObjectAnimator.ofInt(mProgressDrawable, "progressColor",
                getColor(originColorRes),
                getColor(destColorRes));
        // setDuration rejects a negative duration with IllegalArgumentException; the exception is
        // only logged and the animator is still returned.
        try {
            colorAnimation.setDuration(animDuration);
        } catch (IllegalArgumentException e) {
            DebugLog.d(TAG, "" + e);
        }
        colorAnimation.setStartDelay(delayTime);
        colorAnimation.setEvaluator(new ArgbEvaluator());
        return colorAnimation;
    }

    /**
     * Returns null at 600 points or below, one tween above 600 and two above 900. Delays are on
     * the progress tween's 3 ms per point scale: 1800 ms for point 600 and 2700 ms for point 900.
     * Example: progress 950 gives normal to warning from 1800 ms for 900 ms, then warning to error
     * from 2700 ms for 3000*50/1000 = 150 ms; progress 700 gives one tween from 1800 ms lasting
     * 300 ms.
     */
    private ArrayList<Animator> createColorAnimators(int progress) {
        ArrayList<Animator> animators = null;
        // 大于90%
        if (progress > DOT_90) {
            animators = new ArrayList<Animator>(2);
            animators.add(createColorAnimator(RED_ANIM_DELAY_ONE,
                    RED_ANIM_DURATION_ONE,
                    R.color.progress_normal,
                    R.color.progress_warning));
            long newDur = ANIM_DURATION * (progress - DOT_90) / SEEK_MAX;
            animators.add(
                    createColorAnimator(RED_ANIM_DELAY_TWO,
                            newDur,
                            R.color.progress_warning,
                            R.color.progress_error));
            return animators;
        }
        // 大于60%
        if (progress > DOT_60) {
            animators = new ArrayList<Animator>(1);
            long newDur = ANIM_DURATION * (progress - DOT_60) / SEEK_MAX;
            animators.add(createColorAnimator(RED_ANIM_DELAY_ONE,
                    newDur,
                    R.color.progress_normal,
                    R.color.progress_warning));
            return animators;
        }
        return animators;
    }

    /**
     * Tweens the drawable's progress property from 0 up to the target point.
     */
    private Animator createProgressAnimator(int progress) {
        // 进度消耗最小1S,最大3S
        long progressDuration = ANIM_DURATION * progress / SEEK_MAX;
        // Example: progress 200 gives 600 ms, which is raised to 1000; progress 1000 gives 3000
        // ms. Above the floor, the bar moves at 3 ms per point.
        progressDuration = (progressDuration < 1000) ? 1000 : progressDuration;
        ObjectAnimator progressAnimation = ObjectAnimator.ofInt(mProgressDrawable, "progress", 0, progress);
        progressAnimation.setDuration(progressDuration);
        return progressAnimation;
    }

    private AnimatorSet createAnimatorSet(Quota quota) {
        AnimatorSet animatorSet = new AnimatorSet();
        int progress = calculateProgress(quota);
        // Each animator is passed to play separately, so they all start together, and only their
        // own start delays stagger the colour changes.
        animatorSet.play(createProgressAnimator(progress));

        ArrayList<Animator> colorAnimators = createColorAnimators(progress);
        if (colorAnimators != null) {
            for (Animator colorAnimator : colorAnimators) {
                animatorSet.play(colorAnimator);
            }
        }
        return animatorSet;
    }

    /**
     * Maps used/total onto 0..1000 points, clamped up to 60 so a nearly empty account still shows
     * a sliver, and down to 1000 when used exceeds total. Examples: 300 of 1000 gives 300, 10 of
     * 1000 gives 60, 1200 of 1000 gives 1000. The int cast truncates any fraction.
     */
    private int calculateProgress(Quota quota) {
        double progress = (double) (quota.used) / quota.total * SEEK_MAX;
        if (progress < MIN_PROGRESS) {
            progress = MIN_PROGRESS;
        } else if (progress > SEEK_MAX) {
            progress = SEEK_MAX;
        }
        return (int) progress;
    }

    private boolean isQuotaChanged(Quota quota) {
        // Compares free space (total minus used), not used space, and counts a change only at 500
        // MB or more. Example: free space dropping from 2 GB to 1.8 GB differs by 200 MB, so no
        // animation runs.
        return (mQuota == null) || Math.abs((quota.total - quota.used) - (mQuota.total - mQuota.used)) >= QUOTA_DIFF;
    }

    /**
     * The no-argument Handler binds the receiver to the constructing thread's looper, so results
     * are delivered on that thread.
     */
    public CapacityBarPresenter(ICapacityBarView capacityBar) {
        mView = capacityBar;
        mResultReceiver = new SubResultReceiver(this, mView, new Handler());
    }

    /**
     * Creates the drawable on the first call with SEEK_MAX as its maximum and registers this
     * presenter as its listener, so onProgressChanged fires as the drawable's progress changes.
     */
    public ProgressDrawable getProgressDrawable() {
        if (mProgressDrawable == null) {
            mProgressDrawable = new ProgressDrawable(SEEK_MAX,
                    getColor(R.color.capacity_bar_foreground),
                    getColor(R.color.capacity_bar_background),
                    8,
                    8);
            mProgressDrawable.setOnProgressChangedListener(this);
        }
        return mProgressDrawable;
    }

    private int getColor(int resourceId) {
        return BaseApplication.getInstance().getResources().getColor(resourceId);
    }

    private static String getString(int resourceId) {
        return BaseApplication.getInstance().getString(resourceId);
    }

    /**
     * True while an update is running; updateQuota returns early while it is set, so a quota
     * arriving mid-animation is dropped rather than restarting the bar.
     */
    private boolean isResetting = false;

    private void updateQuota(Quota quota) {
        if (quota == null) {
            return;
        }
        // A zero or negative total is skipped, which also keeps calculateProgress from dividing by
        // it.
        if (quota.total <= 0) {
            return;
        }

        DebugLog.d(TAG, "resetProgress :" + isResetting + "|" + quota.toString());
        if (isResetting) {
            return;
        } else {
            isResetting = true;
        }
        DebugLog.d(TAG, "enter !");

        if (mProgressDrawable == null) {
            mProgressDrawable = getProgressDrawable();
        }

        // The colour is reset first; in the no-change path it stays this way when progress is 600
        // or below.
        mProgressDrawable.setProgressColor(getColor(R.color.capacity_bar_background));
        boolean isChanged = isQuotaChanged(quota);
        // mQuota is replaced before animating so that onProgressChanged and refreshProgress read
        // the new values.
        mQuota = quota;
        // This used size is shown at the end of the method: the real used size when nothing
        // changed, and zero when an animation starts, after which onProgressChanged raises it.
        long tmpU = 0;
        if (!isChanged) {
            // 本次容量无改变，不需要做动画
            int progress = calculateProgress(mQuota);
            tmpU = mQuota.used;
            mProgressDrawable.setProgress(progress);
            if (progress > DOT_90) {
                mProgressDrawable.setProgressColor(getColor(R.color.progress_error));
            } else if (progress > DOT_60) {
                mProgressDrawable.setProgressColor(getColor(R.color.progress_warning));
            }
            // Cleared right away because no animation is running in this path.
            isResetting = false;
        } else {
            AnimatorSet animatorSet = createAnimatorSet(quota);
            // The flag is cleared only at animation end, after refreshProgress has written the
            // final state.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    refreshProgress();
                    isResetting = false;
                }
            });
            animatorSet.start();
            DebugLog.d(TAG, "animatorSet.start()");
        }
        mView.showTotalStorageText(formatStorageText(tmpU, mQuota.total));
    }

    /**
     * Skips the final write when the activity is gone or finishing; the listener still clears
     * isResetting after this returns.
     */
    private void refreshProgress() {
        // 动画结束，一次性把所有的值，真正赋为真实值
        if (mView.getActivity() == null || mView.getActivity().isFinishing()) {
            return;
        }
        int progress = calculateProgress(mQuota);
        mProgressDrawable.setProgress(progress);
        if (progress > DOT_90) {
            mProgressDrawable.setProgressColor(getColor(R.color.capacity_bar_error));
        } else if (progress > DOT_60) {
            mProgressDrawable.setProgressColor(getColor(R.color.capacity_bar_warning));
        }
        mView.showTotalStorageText(formatStorageText(mQuota.used, mQuota.total));
    }

    @Override
    public void onProgressChanged(int max, int progress) {
        // Scales the drawn point back to bytes, e.g. total 100 GB at point 250 of 1000 shows 25
        // GB. Because progress is floored at 60 points, the drawn value can exceed the real used
        // size, and the check keeps this text from going above mQuota.used.
        long dipslayed = mQuota.total * progress / max;
        if (dipslayed <= mQuota.used) {
            mView.showTotalStorageText(formatStorageText(dipslayed, mQuota.total));
        }
    }

    /**
     * 请求刷新容量信息，未登录时显示未登录提示
     */
    public void onStorageClick() {
        if (AccountUtils.INSTANCE.isLogin()) {
            Activity activity = mView.getActivity();
            if (activity != null) {
                if ((System.currentTimeMillis() - lastClickTime) > 500L) { // limit click too fast.
                    lastClickTime = System.currentTimeMillis();
                    // The result is delivered to SubResultReceiver.onResult.
                    CloudFileService.getQuota(activity, mResultReceiver, false);
                }
            }
        } else {
            mView.showTotalStorageText(getString(R.string.init_no_login));
        }

    }

    private String formatStorageText(long used, long total) {
        return FileSizeFormatter.formatFileSize(used) + "/" + FileSizeFormatter.formatFileSize(total);
    }
}
