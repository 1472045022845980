/*
 * Loads the contents of a shared link and shows them through a ChainInfoAdapter and an
 * IChainInfoView. Clicking an item calls ShareLinkService.listShareFiles. A click on "/" also
 * switches the adapter to root mode and, the first time only, asks for the sharer's user info and
 * the share's details. Three result receivers post to the main thread. File lists go to the
 * adapter or to an error view. User info and share details both fill the one ShareInfo and rebind
 * it, so whichever reply comes later sees the fields set by the other.
 */
package com.jaldevel.drive.module.sharelink;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.jaldevel.drive.account.io.model.UserInfoBean;
import com.jaldevel.drive.ads.AdManager;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.NumberUtils;
import com.jaldevel.drive.kernel.util.TimeFormatter;
import com.jaldevel.drive.kernel.util.TimeUtils;
import com.jaldevel.drive.sharelink.service.ShareLinkService;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.util.receiver.BaseResultReceiver;
import com.jaldevel.drive.util.receiver.ErrorType;

import java.util.ArrayList;

public class ChainInfoPresenter implements IFileInfoPresenter{
    private ChainInfoAdapter adapter;
    private String mShareId;
    private String mShareUk;
    private String mSecKey;
    private BaseResultReceiver shareListReceiver;
    private BaseResultReceiver chainInfoReceiver;
    private BaseResultReceiver userInfoReceiver;
    private IChainInfoView view;
    /**
     * Makes sure root info is requested once per presenter. It is set before the requests are
     * sent, so a failed request is not sent again on a later root click.
     */
    private boolean rootLoaded = false;
    /**
     * Shared by the user-info and share-details receivers. Neither resets it, and each overwrites
     * only the fields it sets.
     */
    private final ShareInfo shareInfo = new ShareInfo();

    public ChainInfoPresenter(String shareId, String shareUk, String secKey, IChainInfoView view) {
        mShareId = shareId;
        mShareUk = shareUk;
        mSecKey = secKey;
        this.view = view;
        //合集,文件列表接口
        shareListReceiver = new ShareListResultReceiver(this, new Handler(Looper.getMainLooper()));
        //合集, 根目录信息接口
        chainInfoReceiver = new ChainInfoResultReceiver(this, new Handler(Looper.getMainLooper()));
        //获取头像和用户名接口
        userInfoReceiver = new GetUserInfoResultReceiver(this, new Handler(Looper.getMainLooper()));
        // Built from view.getActivity(), so the view must already have an activity when the
        // presenter is constructed.
        adapter = new ChainInfoAdapter(view.getActivity());
    }

    private void showFiles(ArrayList<CloudFile> files) {
        adapter.setFiles(files);
    }

    @Override
    public BaseRecycleViewAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onFileItemClick(CloudFile cloudFile, int position) {
        DebugLog.d("ChainInfoPresenter", "Path:" + cloudFile.getFilePath());
        // path stays null for the root, so the root listing request carries only the ids. For
        // example, a click on "/" sends null, while a click on "/docs" sends "/docs".
        String path = null;
        if ("/".equals(cloudFile.getFilePath())) {
            adapter.setRootMode(true);
            if (!rootLoaded) {
                rootLoaded = true;
                loadRootInfo();
            }
        } else {
            adapter.setRootMode(false);
            path = cloudFile.getFilePath();
        }
        // Every click, root included, sends a listing request with the item's file id and list
        // position.
        ShareLinkService.listShareFiles(view.getActivity(), shareListReceiver,
                path, mShareUk, mShareId, mSecKey, cloudFile.getFileId(), position);
    }

    private void loadRootInfo() {
        // The sharer's uk is parsed to a number and sent as a one-element id array.
        long uid = NumberUtils.parseLong(mShareUk);

        //获取头像和用户名接口
        ShareLinkService.getUserInfo(view.getActivity(), userInfoReceiver, new long[]{uid}, true);
        //获取分享者信息，如分享文件数量，分享过期时间等
        ShareLinkService.getChainInfo(view.getActivity(), chainInfoReceiver, mShareId,
                mShareUk, mSecKey);
    }

    /**
     * Copies avatar, name, uk and VIP type from the first entry of the result list. A missing
     * bundle or an empty list leaves ShareInfo and the adapter as they were.
     */
    private static class GetUserInfoResultReceiver extends BaseResultReceiver<ChainInfoPresenter> {

        public GetUserInfoResultReceiver(ChainInfoPresenter obj,
                                       Handler handler) {
            super(obj, handler, null);
        }

        @Override
        protected void onSuccess(ChainInfoPresenter obj, Bundle resultData) {
            super.onSuccess(obj, resultData);
            if (resultData != null) {
                ArrayList<UserInfoBean> userInfo = resultData
                        .getParcelableArrayList("com.jaldevel.drive.RESULT");
                if (CollectionUtils.isNotEmpty(userInfo)) {
                    UserInfoBean info = userInfo.get(0);
                    obj.shareInfo.setAvatarUrl(info.mAvatarUrl);
                    obj.shareInfo.setUserName(info.getName());
                    obj.shareInfo.setUk(info.mUK);
                    obj.shareInfo.setVipType(info.mVipType);
                    obj.adapter.bindShareInfo(obj.shareInfo);
                }
            }
        }
    }

    private static class ChainInfoResultReceiver extends BaseResultReceiver<ChainInfoPresenter> {

        ChainInfoResultReceiver(ChainInfoPresenter obj, Handler handler) {
            super(obj, handler, null);
        }

        @Override
        protected boolean onInterceptResult(ChainInfoPresenter obj, int resultCode, Bundle resultData) {
            if (obj.view.getActivity() == null || obj.view.getActivity().isFinishing()) {
                return !super.onInterceptResult(obj, resultCode, resultData);
            }
            return super.onInterceptResult(obj, resultCode, resultData);
        }

        @Override
        protected void onSuccess(ChainInfoPresenter obj, Bundle resultData) {
            super.onSuccess(obj, resultData);
            if (resultData == null) {
                return;
            }
            Activity activity = obj.view.getActivity();
            // A count that is zero, negative or missing gives empty text. For example, 12 gives
            // the formatted string with "12" filled in.
            int shareFileCount = resultData.getInt("com.jaldevel.drive.share.extra.SHARE_FILE_COUNT", 0);
            if (shareFileCount <= 0) {
                obj.shareInfo.setFileCountText("");
            } else {
                obj.shareInfo.setFileCountText(activity.getString(2132282203,
                        String.valueOf(shareFileCount)));
            }
            // The creation time arrives in seconds and is turned into milliseconds for formatting.
            // For example, 1,000 becomes 1,000,000. A value that is zero or missing gives empty
            // text.
            long shareCreateTime = resultData.getLong("com.jaldevel.drive.share.extra.SHARE_CTIME", 0);
            if (shareCreateTime <= 0) {
                obj.shareInfo.setCreateTimeText("");
            } else {
                obj.shareInfo.setCreateTimeText(activity.getString(2132282233,
                        String.valueOf(TimeUtils.formatDate(shareCreateTime * 1000))));
            }
            // A missing value defaults to -1, and any negative value gives empty text. Zero gives
            // a fixed string. A positive value counts seconds from now: for example, 3600 gives
            // the current time plus 3,600,000 ms, formatted as a date and time.
            long expiredTime = resultData.getLong("com.jaldevel.drive.share.extra.SHARE_EXPIRED_TIME", -1);
            DebugLog.d("ChainInfoPresenter", "expiredTime:" + expiredTime);
            if (expiredTime < 0) {
                obj.shareInfo.setExpiredTimeText("");
            } else if (expiredTime == 0) {
                obj.shareInfo.setExpiredTimeText(activity.getString(2132282202));
            } else {
                long time = System.currentTimeMillis() + expiredTime * 1000;
                obj.shareInfo.setExpiredTimeText(activity.getString(2132282210, TimeFormatter.formatDateTime(time)));
            }
            // The name from this reply replaces the one set by the user-info reply only when it is
            // non-empty.
            String userName = resultData.getString("com.jaldevel.drive.share.extra.SHARE_EXPIRED_USERNAME");
            if (!TextUtils.isEmpty(userName)) {
                obj.shareInfo.setUserName(userName);
            }
            // The adapter is rebound after each reply, so the header shows whatever fields have
            // arrived so far.
            obj.adapter.bindShareInfo(obj.shareInfo);
        }
    }

    private static class ShareListResultReceiver extends BaseResultReceiver<ChainInfoPresenter> {

        ShareListResultReceiver(ChainInfoPresenter obj, Handler handler) {
            super(obj, handler, null);
        }

        @Override
        protected boolean onInterceptResult(ChainInfoPresenter obj, int resultCode, Bundle resultData) {
            DebugLog.d("ChainInfoPresenter", "intercept");
            Activity activity = obj.view.getActivity();
            if (activity == null || activity.isFinishing()) {
                return !super.onInterceptResult(obj, resultCode, resultData);
            }
            return super.onInterceptResult(obj, resultCode, resultData);
        }

        @Override
        protected void onSuccess(ChainInfoPresenter obj, Bundle resultData) {
            super.onSuccess(obj, resultData);
            FragmentActivity activity = obj.view.getActivity();
            // A null bundle leaves cloudFiles null, and it then goes through the same emptiness
            // check as an empty list.
            ArrayList<CloudFile> cloudFiles = null;
            if (resultData != null) {
                cloudFiles = resultData.getParcelableArrayList("com.jaldevel.drive.RESULT");
            }
            DebugLog.d("ChainInfoPresenter", "success");
            // An empty listing counts as a failure: it is logged with the reason "empty" and shown
            // as a directory error, not as an empty list.
            if (CollectionUtils.isEmpty(cloudFiles)) {
                StatisticsLogger.recordEvent("share_link_file_list_load_failed", "empty",
                        String.valueOf(AdManager.Companion.getInstance().getAdStatus(false)));
                obj.view.showDirError(activity.getString(2132282321));
            } else {
                StatisticsLogger.recordEvent("share_link_file_list_load_sucess", String.valueOf(
                        AdManager.Companion.getInstance().getAdStatus(false)));
                obj.showFiles(cloudFiles);
                obj.view.showDirSuccess();
            }
        }

        @Override
        protected boolean onFailed(ChainInfoPresenter obj, ErrorType errorType, int errorCode, Bundle resultData) {
            DebugLog.d("ChainInfoPresenter", "failed");
            FragmentActivity activity = obj.view.getActivity();
            String errorInfo;
            // Network errors get one message and every other error type gets another. The same
            // text is both logged and shown.
            if (errorType == ErrorType.NETWORK_ERROR) {
                errorInfo = activity.getString(2132282323);
            } else {
                errorInfo = activity.getString(2132282322);
            }
            StatisticsLogger.recordEvent("share_link_file_list_load_failed",
                    errorInfo, String.valueOf(
                            AdManager.Companion.getInstance().getAdStatus(false)));

            obj.view.showDirError(errorInfo);

            // The error view is updated before the base handling runs, and its result is returned
            // unchanged.
            return super.onFailed(obj, errorType, errorCode, resultData);
        }
    }
}
