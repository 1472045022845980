/*
 * Shows the account's cloud storage usage as a progress bar. When the view is created, a valid
 * session puts the bar into its fetching state and launches a quota task with a receiver pair.
 * Without a session the bar is hidden. A successful result stores the Quota parcel and redraws the
 * bar from it, and a failure switches the bar to its failed state.
 */
package com.cyviren.compass.files.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.Quota;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.ColorfulProgressView;
import com.cyviren.compass.util.receiver.ActivityResultReceiver;
import com.cyviren.compass.util.receiver.BaseResultReceiver;
import com.cyviren.compass.util.receiver.ErrorType;

import java.util.ArrayList;

public class QuotaProgressBarFragment extends BaseFragment {
    private static final String TAG = "QuotaProgressBarFragment";
    /**
     * Assigned only in initUserQuota, which runs before the task starts, so the receiver callbacks
     * can dereference it.
     */
    private ColorfulProgressView mUserQuota;
    /**
     * Last quota from a successful fetch; null when the result bundle was null or lacked the
     * parcel, and then updateRemainSpace draws nothing new.
     */
    private Quota mQuota;
    private GetQuotaResultReceiver mGetQuotaResultReceiver;
    private ActivityResultReceiver mGetQuotaResultView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_quota_progress_bar_fragment, null);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        initUserQuota(v);
    }

    /**
     * Static nested class, so it holds no implicit fragment reference; the fragment is handed to
     * the base class and comes back as the callback parameter.
     */
    private static class GetQuotaResultReceiver extends BaseResultReceiver<QuotaProgressBarFragment> {

        GetQuotaResultReceiver(QuotaProgressBarFragment ref, Handler handler, ActivityResultReceiver view) {
            super(ref, handler, view);
        }

        @Override
        protected boolean onFailed(@NonNull QuotaProgressBarFragment baseFragment,
                                   @NonNull ErrorType errorType, int resultCode, @NonNull Bundle resultData) {

            // Moves the bar from fetching to failed; postInvalidate requests a redraw and may be
            // called off the UI thread.
            baseFragment.mUserQuota.setIsStatusGettingSapce(false);
            baseFragment.mUserQuota.setIsStatusGetSpaceFailed(true);
            baseFragment.mUserQuota.postInvalidate();

            return super.onFailed(baseFragment, errorType, resultCode, resultData);
        }

        @Override
        protected void onSuccess(@NonNull QuotaProgressBarFragment baseFragment, @Nullable Bundle resultData) {
            super.onSuccess(baseFragment, resultData);
            baseFragment.mUserQuota.setIsStatusGettingSapce(false);
            Quota quota = null;
            if (resultData != null) {
                // Without the Quota class loader the bundle may be unable to unparcel the Quota
                // object.
                resultData.setClassLoader(Quota.class.getClassLoader());
                quota = resultData.getParcelable("com.jaldevel.drive.RESULT");
            }

            // The bar is shown even when quota is null.
            baseFragment.mUserQuota.setVisibility(View.VISIBLE);
            baseFragment.mQuota = quota;
            baseFragment.updateRemainSpace();
            baseFragment.mUserQuota.postInvalidate();
        }
    }

    private class QuotaResultView extends ActivityResultReceiver {

        QuotaResultView(@NonNull Activity activity) {
            super(activity);
        }

        @Override
        protected void onResultHandled() {

        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int errorCode,
                                              @NonNull Bundle resultData, @NonNull Activity activity) {
            // Only network errors get the no-network text; every other type uses the base message.
            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(R.string.no_network_connection);
            }
            return super.getErrorMessage(errorType, errorCode, resultData, activity);
        }
    }

    private void initUserQuota(View view) {
        mUserQuota = view.findViewById(R.id.quota_progress_bar);
        // The 20dp height is converted to pixels for the current screen density.
        mUserQuota.setHeight(DeviceInfoUtils.dip2px(getContext(), 20.0F));
        mUserQuota.setBgColor(getResources().getColor(R.color.progress_bg_color));
        if (Account.INSTANCE.hasValidSession()) {
            mUserQuota.setIsStatusGettingSapce(true);
            // The receiver pair is built once and reused when the view is recreated, so
            // QuotaResultView stays bound to the activity present at first creation.
            if (mGetQuotaResultReceiver == null) {
                mGetQuotaResultView = new QuotaResultView(getActivity());
                mGetQuotaResultReceiver = new GetQuotaResultReceiver(this, new Handler(), mGetQuotaResultView);
            }
            CloudFileTaskLauncher.startGetQuotaInternal(getContext(), mGetQuotaResultReceiver, false);
            mUserQuota.postInvalidate();
        } else {
            mUserQuota.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a one-element list holding used/total, e.g. used 30, total 120 gives 0.25; with
     * total 0 the float division yields Infinity, or NaN when used is also 0.
     */
    private ArrayList<Float> getRemainPercentage(long used, long total) {
        ArrayList<Float> remainPercentage = new ArrayList<>(1);
        remainPercentage.add(((float) used) / total);
        return remainPercentage;
    }

    private void updateRemainSpace() {
        if (mQuota != null) {
            long total = mQuota.total;
            long used = mQuota.used;

            // The second argument is true when usage exceeds the quota, and the third is the
            // remaining bytes. For example, total 100 and used 130 pass true and -30.
            mUserQuota.updateView(getRemainPercentage(used, total), total < used, total - used, true);

        }
    }

}
