/*
 * Fetches the account's storage quota and shows it as a per-mille progress bar with a usage text.
 * refreshQuota starts the fetch, and the result returns through SubResultReceiver. On success it
 * hands the Quota to resetProgress; on failure it shows errors and empties the bar. resetProgress
 * either sets the bar at once or runs an AnimatorSet that fills the bar and shifts its colour,
 * while onProgressChanged keeps the text in step with the moving bar. quota, progressDrawable and
 * resetting are shared across these paths, and getProgressDrawable lazily builds the drawable and
 * registers the presenter as its listener.
 */
package com.cyviren.compass.home.capacity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.valnetec.drive.R;
import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.model.Quota;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.android.ext.WeakRefResultReceiver;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.business.widget.ProgressDrawable;
import com.cyviren.compass.component.base.ErrorDialogHelper;
import com.cyviren.compass.util.FileSizeFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CapacityBarPresenter implements ProgressDrawable.OnProgressChangedListener {

    private ICapacityBarView view;
    /**
     * Time of the last quota request actually sent, used to drop repeat requests within 500 ms.
     */
    private long lastClickTime = 0;
    private ResultReceiver resultReceiver;
    private ProgressDrawable progressDrawable = null;
    /**
     * Last quota applied by resetProgress; it is the baseline for isQuotaChanged and the byte
     * source for onProgressChanged and updateProgressView.
     */
    private Quota quota;
    /**
     * True while a reset runs, including its whole animation; resetProgress ignores new quotas
     * until it clears.
     */
    private boolean resetting = false;

    public CapacityBarPresenter(ICapacityBarView view) {
        this.view = view;
        // The no-argument Handler binds to the constructing thread's looper, so this presenter
        // must be built on a thread that has one.
        resultReceiver = new SubResultReceiver(this, this.view, new Handler());
    }

    /**
     * Holds the presenter only through a WeakReference, so every use checks get(), which may
     * return null once it is collected.
     */
    private static class SubResultReceiver extends WeakRefResultReceiver<ICapacityBarView> {
        private WeakReference<CapacityBarPresenter> presenterWeakReference;

        SubResultReceiver(CapacityBarPresenter presenter, ICapacityBarView capacityBarView, Handler handler) {
            super(capacityBarView, handler);
            presenterWeakReference = new WeakReference<>(presenter);
        }

        @Override
        protected void onResult(ICapacityBarView capacityBarView, int resultCode, Bundle resultData) {
            // Results arriving after the screen is gone or closing are dropped.
            if (capacityBarView == null || capacityBarView.getActivity() == null ||
                            capacityBarView.getActivity().isFinishing()) {
                return;
            }

            switch (resultCode) {
                case 1:
                    // 获取配额信息成功
                    resultData.setClassLoader(Quota.class.getClassLoader());
                    // The class loader set just above lets the Bundle unmarshal the Quota
                    // parcelable; a null quota is ignored by resetProgress.
                    Quota quota = resultData.getParcelable("com.jaldevel.drive.RESULT");

                    if (presenterWeakReference.get() != null) {
                        presenterWeakReference.get().resetProgress(quota);
                    }
                    break;

                case 2:
                    // 获取配额信息失败
                    capacityBarView.hideTotalStorage();
                    // 网络错误，弹出提示
                    if (ServiceHelper.hasNetworkError(resultData)) {
                        ToastUtils.showToast(capacityBarView.getActivity(), R.string.network_exception);
                    }

                    // An error code and an optional remote exception info each get their own
                    // dialog handling.
                    if (resultData.containsKey("com.jaldevel.drive.ERROR")) {
                        int errorCode = resultData.getInt("com.jaldevel.drive.ERROR");
                        new ErrorDialogHelper().handleErrorCode(capacityBarView.getActivity(), errorCode);

                        RemoteExceptionInfo errorInfo = resultData.getParcelable("com.jaldevel.drive.ERROR_INFO");
                        if (errorInfo != null) {
                            new ErrorDialogHelper().handleRemoteException(capacityBarView.getActivity(), errorInfo);
                        }
                    }

                    // Failure text replaces the usage and the bar drops to zero if the drawable
                    // exists; the stored quota keeps its previous value.
                    String errMsg = getString(R.string.get_capacity_failed_note);
                    capacityBarView.showTotalStorageText(errMsg);

                    if (presenterWeakReference.get() != null && presenterWeakReference.get().progressDrawable != null) {
                        presenterWeakReference.get().progressDrawable.setProgress(0);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Animates the drawable's progressColor property between two colour resources, with
     * ArgbEvaluator blending each channel rather than interpolating the packed int. A negative
     * speed makes setDuration throw, which is caught, so the animator keeps its default duration.
     */
    private Animator createColorAnimator(long delay, long speed, int startColorRes, int endColorRes) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(progressDrawable, "progressColor",
                        getColor(startColorRes), getColor(endColorRes));
        try {
            objectAnimator.setDuration(speed);
        } catch (IllegalArgumentException ex) {
            String errMsg = "" + ex;
        }
        objectAnimator.setStartDelay(delay);
        objectAnimator.setEvaluator(new ArgbEvaluator());
        return objectAnimator;
    }

    /**
     * Colour steps are timed to the bar animation at 3 ms per unit: 1800 ms is when the bar
     * reaches 600, 2700 ms when it reaches 900. Example: progress 950 fades from normal to yellow
     * between 1800 and 2700 ms, then from yellow to red for (950-900)*3 = 150 ms, ending at 2850
     * ms with the bar. At 600 or below it returns null.
     */
    private ArrayList<Animator> createProgressAnimators(int progress) {
        ArrayList<Animator> animators = null;
        if (progress > 900) {// 使用率超过90%
            animators = new ArrayList<>(2);
            animators.add(createColorAnimator(1800L, 900L, R.color.progress_normal, R.color.color_f9c81e));
            animators.add(createColorAnimator(2700L, (progress - 900) * 3000 / 1000, R.color.color_f9c81e,
                    R.color.color_ff3333));
        } else if (progress > 600) {// 使用率超过60%
            animators = new ArrayList<>(1);
            animators.add(createColorAnimator(1800L, (progress - 600) * 3000 / 1000, R.color.progress_normal,
                    R.color.color_f9c81e));
        }
        return animators;
    }

    /**
     * 生成进度条动画
     */
    private Animator createProgressAnimator(int progress) {
        // At 3 ms per unit a full bar takes 3000 ms; the 1000 ms floor only affects progress below
        // 334, never the range above 600 where the colour animators rely on the 3 ms rate.
        long duration = progress * 3000 / 1000;
        if (duration < 1000) {
            duration = 1000;
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(progressDrawable, "progress", 0, progress);
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }

    private int getColor(int resid) {
        return BaseShellApplication.getInstance().getResources().getColor(resid);
    }

    /**
     * Used over total as per-mille, clamped to 60..1000 so an empty account still shows a sliver
     * and an over-quota one fills the bar. Example: 3 GB of 10 GB gives 300. total must be
     * positive, which resetProgress checks before storing a quota.
     */
    private int calculateProgress(Quota quota) {
        double percent = (double) quota.used / quota.total;
        int progress = (int) (percent * 1000);
        progress = progress < 60 ? 60 : (progress > 1000 ? 1000 : progress);
        return progress;
    }

    private String formatUsage(long used, long total) {
        return FileSizeFormatter.formatSize(used) + "/" + FileSizeFormatter.formatSize(total);
    }

    /**
     * Calling play() on each animator separately starts them together; the colour animators' start
     * delays stagger them.
     */
    private AnimatorSet createAnimatorSet(Quota quota) {
        AnimatorSet animatorSet = new AnimatorSet();

        int progress = calculateProgress(quota);
        Animator progressAnimator = createProgressAnimator(progress);
        animatorSet.play(progressAnimator);

        ArrayList<Animator> animators = createProgressAnimators(progress);
        if (animators != null) {

            for (Animator animator : animators) {
                animatorSet.play(animator);
            }
        }
        return animatorSet;
    }

    /**
     * 根据新的配额更新进度条，剩余容量变化较大时播放动画
     */
    private void resetProgress(Quota newQuota) {
        // Rejecting non-positive totals also keeps calculateProgress from dividing by zero.
        if (newQuota == null || newQuota.total <= 0) {
            return;
        }

        String logStr = "resetProgress :" + resetting + "|" + newQuota.toString();

        // A second reset while one runs, including during its animation, is dropped rather than
        // queued.
        if (resetting) {
            return;
        } else {
            resetting = true;
        }

        if (progressDrawable == null) {
            progressDrawable = getProgressDrawable();
        }
        // Start from the base colour; warning colours are applied afterwards or by the colour
        // animators.
        progressDrawable.setProgressColor(getColor(R.color.color_12c7a8));
        // Must be computed before quota is replaced, since it compares against the previous quota.
        boolean needAnimator = isQuotaChanged(newQuota);
        quota = newQuota;
        if (!needAnimator) {
            int progress = calculateProgress(newQuota);
            long used = newQuota.used;
            progressDrawable.setProgress(progress);
            if (progress > 900) {// 使用率超过90%
                progressDrawable.setProgressColor(getColor(R.color.color_ff3333));
            } else if (progress > 600) {// 使用率超过60%
                progressDrawable.setProgressColor(getColor(R.color.color_f9c81e));
            }
            // The non-animated path finishes synchronously, so the flag clears here.
            resetting = false;
            view.showTotalStorageText(formatUsage(used, quota.total));
        } else {
            AnimatorSet animatorSet = createAnimatorSet(newQuota);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The final state is written when the set ends, and the flag clears even if
                    // updateProgressView returns early.
                    updateProgressView();
                    resetting = false;
                }
            });
            animatorSet.start();
            // The text starts at zero used, and onProgressChanged raises it as the animated
            // progress climbs.
            view.showTotalStorageText(formatUsage(0L, quota.total));
        }
    }

    /**
     * Writes the final progress, colour and exact usage text from quota, covering rounding left by
     * onProgressChanged.
     */
    private void updateProgressView() {
        if (view.getActivity() == null || view.getActivity().isFinishing()) {
            return;
        }

        int progress = calculateProgress(quota);
        progressDrawable.setProgress(progress);
        if (progress > 900) {// 使用率超过90%
            progressDrawable.setProgressColor(getColor(R.color.progress_serious));
        } else if (progress > 600) {// 使用率超过60%
            progressDrawable.setProgressColor(getColor(R.color.progress_warning));
        }
        view.showTotalStorageText(formatUsage(quota.used, quota.total));
    }

    private boolean isQuotaChanged(Quota newQuota) {
        if (quota == null) {
            return true;
        }

        // Compares free space, not usage, so a grown total counts too. Example: free space of 2048
        // MiB before and 1800 MiB after differs by 248 MiB, under the limit, so there is no
        // animation. A first quota always animates.
        long addSize = (newQuota.total - newQuota.used) - (quota.total - quota.used);
        // 剩余容量差小于500MB不播放动画
        if (Math.abs(addSize) < 500L * 1024L * 1024L) {
            return false;
        }
        return true;
    }

    /**
     * 将进度（max 的比例）换算为字节数，未超过已用容量时同步更新容量文字
     */
    @Override
    public void onProgressChanged(int max, int progress) {
        // The long cast keeps progress times total from overflowing int. Example: max 1000,
        // progress 500, total 10 GiB gives 5 GiB. Because progress is floored at 60, the bar can
        // pass the used size, and the text then stays at the last value not above it.
        long count = (long) progress * quota.total / max;
        if (count <= quota.used) {
            view.showTotalStorageText(formatUsage(count, quota.total));
        }
    }

    public void refreshQuota() {
        // Without a valid session no request is sent and an error text is shown instead.
        if (!Account.INSTANCE.hasValidSession()) {
            view.showTotalStorageText(getString(R.string.capacity_refresh_err));
            return;
        }

        Activity activity = view.getActivity();
        // 500ms 内不重复请求配额
        if (activity != null && (System.currentTimeMillis() - lastClickTime) > 500) {
            lastClickTime = System.currentTimeMillis();
            // The outcome arrives later through resultReceiver's onResult.
            CloudFileTaskLauncher.startGetQuotaInternal(activity, resultReceiver, false);
        }
    }

    /**
     * Max 1000 matches the per-mille scale of calculateProgress, and the presenter registers
     * itself as the progress listener.
     */
    public ProgressDrawable getProgressDrawable() {
        if (progressDrawable == null) {
            progressDrawable = new ProgressDrawable(1000, getColor(R.color.color_e6e6e6),
                            getColor(R.color.color_12c7a8), 8, 8);
            progressDrawable.setOnProgressChangedListener(this);
        }
        return progressDrawable;
    }

    private static String getString(int resId) {
        return BaseShellApplication.getInstance().getString(resId);
    }
}
