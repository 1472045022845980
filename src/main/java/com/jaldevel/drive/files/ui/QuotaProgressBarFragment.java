/*
 * Shows how much of the signed-in account's cloud storage is used, as a bar inside this fragment.
 * When the view is created and an account is logged in, the bar is put into a fetching state and a
 * quota request is sent to CloudFileService. The reply comes back to a nested receiver. On success
 * it unpacks a Quota from the result bundle, stores it in mQuota and redraws the bar. On failure
 * it flags the bar as failed, and a second receiver turns network errors into a localized message.
 * With no login the bar is hidden.
 */
package com.jaldevel.drive.files.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.cloudfile.io.model.Quota;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.ui.widget.ColorfulProgressView;
import com.jaldevel.drive.util.receiver.ActivityResultReceiver;
import com.jaldevel.drive.util.receiver.BaseResultReceiver;
import com.jaldevel.drive.util.receiver.ErrorType;

import java.util.ArrayList;

/**
 * 负责空间使用情况的显示
 */

public class QuotaProgressBarFragment extends BaseFragment {
    private static final String TAG = "QuotaProgressBarFragment";
    private Quota mQuota;
    private ColorfulProgressView mUserQuota;
    private ActivityResultReceiver mGetQuotaResultView;
    private GetQuotaResultReceiver mGetQuotaResultReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quotas, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUserQuota(view);
    }

    private void initUserQuota(View view) {
        mUserQuota = (ColorfulProgressView) view.findViewById(R.id.progress_bar_userquota);
        mUserQuota.setHeight(DeviceInfoUtils.dip2px(getContext(), 20.0f));
        mUserQuota.setBgColor(getResources().getColor(R.color.progressbar_neutral_bg_color));
        if (AccountManager.INSTANCE.isLoggedIn()) {
            mUserQuota.setIsStatusGettingSapce(true);
            // The receiver pair is built only once per fragment instance, so a recreated view
            // reuses the same receivers for its new request.
            if (mGetQuotaResultReceiver == null) {
                mGetQuotaResultView = new NetworkErrorReceiver(getActivity());
                mGetQuotaResultReceiver = new GetQuotaResultReceiver(
                        this, new Handler(), mGetQuotaResultView);
            }

            CloudFileService.requestQuota(getContext(), mGetQuotaResultReceiver, false);
            mUserQuota.postInvalidate();
        } else {
            mUserQuota.setVisibility(View.GONE);
        }
    }

    private void updateRemainSpace() {
        // mQuota is null when the success bundle was missing or held no quota; the bar then keeps
        // whatever it last drew.
        if (mQuota == null) {
            return;
        }
        final long used = mQuota.used;
        final long quota = mQuota.total;
        // Passes the used fraction, an over-quota flag set only when total is below used, and the
        // remaining bytes, which go negative when over quota. For example, used 30 and total 120
        // give 0.25, false and 90.
        mUserQuota.updateView(getRemainPercentage(used, quota), quota < used, quota - used, true);
    }

    private ArrayList<Float> getRemainPercentage(long used, long quota) {
        ArrayList<Float> arrayList = new ArrayList<>(1);
        // Float division means a zero total yields Infinity, or NaN when used is also zero,
        // instead of throwing.
        arrayList.add(used / (float) quota);
        return arrayList;
    }

    private static class GetQuotaResultReceiver extends BaseResultReceiver<QuotaProgressBarFragment> {
        GetQuotaResultReceiver(QuotaProgressBarFragment object, Handler handler,
                               ActivityResultReceiver activityResultReceiver) {
            super(object, handler, activityResultReceiver);
        }

        @Override
        protected void onSuccess(QuotaProgressBarFragment owner, Bundle data) {
            super.onSuccess(owner, data);
            owner.mUserQuota.setIsStatusGettingSapce(false);
            Quota quota = null;
            if (data != null) {
                // The class loader must be set before reading so the Parcelable Quota can be
                // unmarshalled from the bundle.
                data.setClassLoader(Quota.class.getClassLoader());
                quota = data.getParcelable("com.jaldevel.drive.RESULT");
            }
            // The bar is made visible even when no quota arrived, after the fetching state is
            // cleared.
            owner.mUserQuota.setVisibility(View.VISIBLE);
            owner.mQuota = quota;
            owner.updateRemainSpace();
            owner.mUserQuota.postInvalidate();
        }

        @Override
        protected boolean onFailed(QuotaProgressBarFragment owner, ErrorType errorType, int resultCode, Bundle data) {
            owner.mUserQuota.setIsStatusGettingSapce(false);
            owner.mUserQuota.setIsStatusGetSpaceFailed(true);
            owner.mUserQuota.postInvalidate();
            // The bar's failure state is set first; the base handler's decision is then returned
            // unchanged.
            return super.onFailed(owner, errorType, resultCode, data);
        }
    }

    /**
     * For NETWORK_ERROR it returns the app's network exception string; other error types fall back
     * to the base message. onEmptyResult is overridden with an empty body, so an empty result
     * triggers nothing from this receiver.
     */
    private class NetworkErrorReceiver extends ActivityResultReceiver {
        NetworkErrorReceiver(Activity activity) {
            super(activity);
        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int resultCode, Bundle data, Activity activity) {
            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(R.string.network_exception_message);
            }
            return super.getErrorMessage(errorType, resultCode, data, activity);
        }

        @Override
        protected void onEmptyResult() {
        }
    }
}
