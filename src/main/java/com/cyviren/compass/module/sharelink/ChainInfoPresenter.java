/*
 * Loads a shared link's file list and header details and feeds both into a ShareLinkAdapter shown
 * by an IChainInfoView. bindFileAt drives everything: each call sends one directory-listing
 * request, and the first call for the root path also sends the user-info and share-info requests.
 * Three result receivers, each posting to the main looper, write their replies into the single
 * headerInfo object or the adapter's file list and tell the view whether loading worked. The share
 * id, uk and secKey given to the constructor are reused for every request.
 */
package com.cyviren.compass.module.sharelink;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.DateFormatFactory;
import com.jaldevel.drive.kernel.util.TimeUtil;
import com.jaldevel.drive.kernel.util.UkUtils;
import com.cyviren.compass.account.io.model.UserInfoBean;
import com.cyviren.compass.ads.AdManager;
import com.cyviren.compass.sharelink.service.ShareServiceLauncher;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.util.receiver.BaseResultReceiver;
import com.cyviren.compass.util.receiver.ErrorType;

import java.util.ArrayList;

public class ChainInfoPresenter implements IFileInfoPresenter {

    private BaseResultReceiver userInfoReceiver;

    private BaseResultReceiver shareListReceiver;

    private BaseResultReceiver chainInfoReceiver;

    private ShareLinkAdapter fileListAdapter;

    private String shareId;

    private String shareUk;

    private String secKey;

    /**
     * Makes sure the header requests go out once per presenter, even if the root is bound again.
     */
    private boolean hasRequestedInfo = false;

    /**
     * Both header receivers fill their own fields of this one object and then hand the whole
     * object to the adapter again, so it carries the fields from both replies.
     */
    private final ShareLinkInfo headerInfo = new ShareLinkInfo();

    private IChainInfoView view;

    private void appendFiles(ArrayList<CloudFile> dataList) {
        fileListAdapter.setFiles(dataList);
    }

    /**
     * Turns the share-info reply into header text: the file count, the SHARE_CTIME value, the
     * expiry and the sharer name.
     */
    private static class ChainInfoResultReceiver extends BaseResultReceiver<ChainInfoPresenter> {
        ChainInfoResultReceiver(
                @NonNull final ChainInfoPresenter owner,
                @NonNull final Handler handler) {
            super(owner, handler, null);
        }

        @Override
        protected boolean onInterceptResult(@NonNull ChainInfoPresenter owner, int requestCode,
                @Nullable Bundle resultData) {
            Activity activity = owner.view.getActivity();

            // When the host activity is gone or finishing, the base class's answer is inverted
            // before it is returned.
            if (activity == null || activity.isFinishing()) {
                return !super.onInterceptResult(owner, requestCode, resultData);
            }
            return super.onInterceptResult(owner, requestCode, resultData);
        }

        @Override
        protected void onSuccess(@NonNull ChainInfoPresenter owner, @Nullable Bundle resultData) {
            super.onSuccess(owner, resultData);

            // A null bundle leaves the header untouched and skips the adapter refresh.
            if (resultData == null) {
                return;
            }
            Activity activity = owner.view.getActivity();
            // A missing count reads as 0, and zero or less clears the text stored through
            // setPassword; otherwise the count is filled into a string resource, so 5 becomes that
            // resource's text with "5" in it.
            int count = resultData.getInt(
                    "com.jaldevel.drive.share.extra.SHARE_FILE_COUNT", 0);
            if (count <= 0) {
                owner.headerInfo.setPassword("");
            } else {
                String description = activity.getString(2132282329,
                        String.valueOf(count));
                owner.headerInfo.setPassword(description);
            }

            // The value is multiplied by 1000 before formatting, which treats it as seconds: 86400
            // becomes 86,400,000 ms. Zero or a missing key clears the text.
            long ctime = resultData.getLong(
                    "com.jaldevel.drive.share.extra.SHARE_CTIME", 0L);
            if (ctime <= 0) {
                owner.headerInfo.setDeadline("");
            } else {
                String description = activity.getString(2132282359,
                        String.valueOf(TimeUtil.formatDate(ctime * 1000)));
                owner.headerInfo.setDeadline(description);
            }

            // The -1 default marks a missing key, so a negative value clears the subtitle and 0
            // picks a fixed string. A positive value counts as seconds from now: 3600 formats
            // System.currentTimeMillis() plus 3,600,000 ms.
            long expiredTime = resultData.getLong(
                    "com.jaldevel.drive.share.extra.SHARE_EXPIRED_TIME", -1L);
            String expiredLog = "expiredTime:" + expiredTime;
            if (expiredTime < 0) {
                owner.headerInfo.setSubtitle("");
            } else if (expiredTime == 0) {
                owner.headerInfo.setSubtitle(activity.getString(2132282328));
            } else {
                String expiredTimeDesc = activity.getString(2132282336,
                        DateFormatFactory.formatDateTime(System.currentTimeMillis() + expiredTime * 1000));
                owner.headerInfo.setSubtitle(expiredTimeDesc);
            }

            // An empty or missing name keeps any title already set, for example one from the
            // user-info reply.
            String username = resultData.getString("com.jaldevel.drive.share.extra.SHARE_EXPIRED_USERNAME");
            if (!TextUtils.isEmpty(username)) {
                owner.headerInfo.setTitle(username);
            }

            // The adapter gets the header object again even when only some fields changed here.
            owner.fileListAdapter.setShareInfo(owner.headerInfo);
        }
    }

    /**
     * Receives one directory listing from requestShareList and shows either the files or an error.
     */
    private static class ShareListResultReceiver extends BaseResultReceiver<ChainInfoPresenter> {

        ShareListResultReceiver(
                @NonNull final ChainInfoPresenter owner,
                @NonNull final Handler handler) {
            super(owner, handler, null);
        }

        @Override
        protected boolean onFailed(@NonNull ChainInfoPresenter owner, @NonNull ErrorType errorType,
                int requestCode, @NonNull Bundle errorData) {
            String errorMessage;
            Activity activity = owner.view.getActivity();
            // Only NETWORK_ERROR gets its own message, and every other error type shares one.
            if (errorType == ErrorType.NETWORK_ERROR) {
                errorMessage = activity.getString(2132282451);
            } else {
                errorMessage = activity.getString(2132282450);
            }
            // The event's last field is the native ad's availability, turned into "true" or
            // "false".
            StatisticsReporter.reportEvent("share_link_file_list_load_failed", errorMessage, AdManager.INSTANCE.getShareLinkNativeAd().isAdAvailable(false) + "");
            owner.view.showDirError(errorMessage);
            return super.onFailed(owner, errorType, requestCode, errorData);
        }

        @Override
        protected boolean onInterceptResult(@NonNull ChainInfoPresenter owner, int requestCode,
                @Nullable Bundle resultData) {
            Activity activity = owner.view.getActivity();

            if (activity == null || activity.isFinishing()) {
                return !super.onInterceptResult(owner, requestCode, resultData);
            }
            return super.onInterceptResult(owner, requestCode, resultData);
        }

        @Override
        protected void onSuccess(@NonNull ChainInfoPresenter owner, @Nullable Bundle resultData) {
            super.onSuccess(owner, resultData);
            Activity activity = owner.view.getActivity();
            ArrayList<CloudFile> dataList = null;
            // A null bundle is treated the same as a reply with no list.
            if (resultData != null) {
                dataList = resultData.getParcelableArrayList("com.jaldevel.drive.RESULT");
            }
            // An empty listing counts as a failure: it is reported with the reason "empty" and
            // shown as a dir error, and the adapter is not given new files.
            if (CollectionUtils.isEmpty(dataList)) {
                StatisticsReporter.reportEvent(
                        "share_link_file_list_load_failed", "empty", AdManager.INSTANCE.getShareLinkNativeAd().isAdAvailable(false) + "");
                String errorMessage = activity.getString(2132282449);
                owner.view.showDirError(errorMessage);
                return;
            } else {
                StatisticsReporter.reportEvent("share_link_file_list_load_sucess", AdManager.INSTANCE.getShareLinkNativeAd().isAdAvailable(false) + "");
            }
            //设置文件展示列表
            owner.appendFiles(dataList);
            owner.view.showDirSuccess();
        }
    }

    /**
     * Fills the header's sharer fields from the first user returned for shareUk.
     */
    private static class GetUserInfoResultReceiver extends BaseResultReceiver<ChainInfoPresenter> {

        public GetUserInfoResultReceiver(
                @NonNull final ChainInfoPresenter owner,
                @NonNull final Handler handler) {
            super(owner, handler, null);
        }

        @Override
        protected void onSuccess(@NonNull ChainInfoPresenter owner, @Nullable Bundle resultData) {
            super.onSuccess(owner, resultData);
            if (resultData == null) {
                return;
            }
            ArrayList<UserInfoBean> userInfoBeans =
                    resultData.getParcelableArrayList("com.jaldevel.drive.RESULT");
            // Nothing changes when no user came back, and only the first entry is used when
            // several did.
            if (!CollectionUtils.isNotEmpty(userInfoBeans)) {
                return;
            }

            UserInfoBean userInfoBean = userInfoBeans.get(0);
            // The bean's values go into the header through these setters as they stand: mAvatarUrl
            // into note, the name into title, mUK into expireTime and mVipType into visits.
            owner.headerInfo.setNote(userInfoBean.mAvatarUrl);
            owner.headerInfo.setTitle(userInfoBean.getName());
            owner.headerInfo.setExpireTime(userInfoBean.mUK);
            owner.headerInfo.setVisits(userInfoBean.mVipType);
            owner.fileListAdapter.setShareInfo(owner.headerInfo);
        }
    }

    /**
     * Sends the user-info request for the parsed shareUk and the share-info request carrying
     * secKey; nothing here orders their two replies.
     */
    private void requestShareInfo() {
        ShareServiceLauncher.requestUserInfo(
                view.getActivity(),
                userInfoReceiver,
                new long[]{UkUtils.parseLong(shareUk)},
                true);
        ShareServiceLauncher.requestChainShareInfoWithKey(view.getActivity(), chainInfoReceiver, shareId, shareUk, secKey);
    }

    /**
     * Every receiver gets a Handler on the main looper, so its callbacks run on the UI thread
     * where the view and adapter are touched. The adapter is built from whatever
     * view.getActivity() returns at this point.
     */
    public ChainInfoPresenter(
            String shareId, String shareUk, String secKey, IChainInfoView view) {
        this.shareId = shareId;
        this.shareUk = shareUk;
        this.secKey = secKey;
        this.view = view;
        shareListReceiver = new ShareListResultReceiver(this,
                new Handler(Looper.getMainLooper()));
        chainInfoReceiver = new ChainInfoResultReceiver(this,
                new Handler(Looper.getMainLooper()));
        userInfoReceiver = new GetUserInfoResultReceiver(this,
                new Handler(Looper.getMainLooper()));
        fileListAdapter = new ShareLinkAdapter(view.getActivity());

    }

    @Override
    public BaseRecycleViewAdapter getAdapter() {
        return fileListAdapter;
    }

    /**
     * Every bind sends a list request, and loaderId is passed through unchanged.
     */
    @Override
    public void bindFileAt(@NonNull CloudFile cloudFile, int loaderId) {
        String parentDir = null;
        String path = "Path:" + cloudFile.getFilePath();
        // The root "/" shows the header and sends parentDir as null; any other path hides the
        // header and sends the path itself, so "/docs" gives parentDir "/docs".
        if ("/".equals(cloudFile.getFilePath())) {
            fileListAdapter.setHeaderVisible(true);
            if (!hasRequestedInfo) {
                hasRequestedInfo = true;
                requestShareInfo();
            }
        } else {
            fileListAdapter.setHeaderVisible(false);
            parentDir = cloudFile.getFilePath();
        }
        ShareServiceLauncher.requestShareList(view.getActivity(), shareListReceiver,
                parentDir, shareUk, shareId, secKey, cloudFile.getFileId(), loaderId);
    }

}
