/*
 * Reads a share's entries either page by page under a directory or as one root listing, and
 * gathers them into one list. performExecute trims the identifying extras and chooses paged
 * loading when EXTRA_DIRECTORY is non-empty. It then loops over fetchShareListPage until a page
 * holds fewer than 100 entries. fetchShareList serves the root case, and it is also the fallback
 * when paged loading fails with error code 2. Each helper builds a fresh ShareLinkApi per call,
 * and the gathered entries are sorted with directories first before being sent.
 */
package com.cyviren.compass.sharelink.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.cyviren.compass.sharelink.api.ShareLinkApi;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

/**
 * Loads a share's file list and reports it through the receiver: code 1 with the sorted list under
 * "com.jaldevel.drive.RESULT", or code 2 when nothing could be read.
 */
class GetShareFileListJob extends TimedJob {

    private final Context context;

    private final Intent intent;

    private final ResultReceiver resultReceiver;

    private final String userToken;

    private final String userSecret;

    /**
     * 构造方法
     *
     * @param intent         包含数据的intent
     * @param resultReceiver 传递结果的receiver
     */
    public GetShareFileListJob(final Context context, final Intent intent, final ResultReceiver resultReceiver,
                            final String userToken, final String userSecret) {
        super("GetShareListJob");
        this.context = context;
        this.intent = intent;
        this.resultReceiver = resultReceiver;
        this.userToken = userToken;
        this.userSecret = userSecret;
    }

    /**
     * Turns a null root list into an empty one, so a null result here means a caught security or
     * JSON exception, not an empty share.
     */
    private ArrayList<CloudFile> fetchShareList(String mUk, String mShareId, String mPriKey, int shareType)
            throws RemoteException, IOException {
        ArrayList<CloudFile> fileArrayList = null;
        try {
            ShareLinkApi service = new ShareLinkApi(userToken, userSecret);
            List<CloudFile> lists = service.getRootFileList(mUk, mShareId, mPriKey, shareType);
            if (lists == null) {
                lists = new ArrayList<>();
            }
            fileArrayList = (ArrayList<CloudFile>) lists;
        } catch (KeyManagementException e) {
            e.getMessage();
        } catch (UnrecoverableKeyException e) {
            e.getMessage();
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
        } catch (KeyStoreException e) {
            e.getMessage();
        } catch (JSONException e) {
            e.getMessage();
        }

        return fileArrayList;
    }

    /**
     * Requests one page of the directory, with sessionId passed as the ShareLinkApi token;
     * performExecute supplies userToken there. Returns null on a caught security or JSON
     * exception, which makes performExecute send code 2.
     */
    private ArrayList<CloudFile> fetchShareListPage(
            String path, int page, String uk, String shareId, String sessionId,
            String priKey, String shareLinkId, int shareType
    ) throws RemoteException, IOException {
        ArrayList<CloudFile> fileArrayList = null;
        try {
            ShareLinkApi service = new ShareLinkApi(sessionId, userSecret);
            fileArrayList = service.getShareFileList(
                    path, page, uk, shareId, priKey, shareLinkId, shareType);
        } catch (KeyManagementException e) {
        } catch (UnrecoverableKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (KeyStoreException e) {
        } catch (JSONException e) {
        }
        return fileArrayList;
    }

    @Override
    protected void performExecute() {
        String path = intent.getStringExtra("com.jaldevel.drive.EXTRA_DIRECTORY");
        String uk = intent.getStringExtra("com.jaldevel.drive.EXTRA_UK");
        // Whitespace is trimmed only from non-empty values; null stays null and is passed on as
        // such.
        if (!TextUtils.isEmpty(uk)) {
            uk = uk.trim();
        }
        String shareId = intent.getStringExtra("com.jaldevel.drive.EXTRA_SHARE_ID");
        if (!TextUtils.isEmpty(shareId)) {
            shareId = shareId.trim();
        }
        String priKey = intent.getStringExtra("com.jaldevel.drive.EXTRA_PRIVAETE_KEY");
        if (!TextUtils.isEmpty(priKey)) {
            priKey = priKey.trim();
        }

        // Defaults to 1; a value of 0 stops paging after the first page even when that page is
        // full.
        int isPreview = intent.getIntExtra("com.jaldevel.drive.EXTRA_IS_PREVIEW", 1);
        String shareLinkId = intent.getStringExtra("com.jaldevel.drive.EXTRA_FILE_SHARE_ID");
        int shareType = intent.getIntExtra("com.jaldevel.drive.EXTRA_SHARE_TYPE", -1);

        // The post-increment in the paged call advances page after each request, so pages are
        // requested as 1, 2, 3 and so on.
        int page = 1;
        ArrayList<CloudFile> list = null;
        ArrayList<CloudFile> resultList = new ArrayList<>();
        // Paged loading is chosen only for a non-empty directory; otherwise a single root listing
        // is made.
        boolean usePathLoading = !TextUtils.isEmpty(path);
        try {
            // 加载页
            do {
                // 加载页
                try {
                    if (usePathLoading) {
                        list = fetchShareListPage(
                                path, page++, uk, shareId, userToken, priKey, shareLinkId, shareType);
                    } else {
                        list = fetchShareList(uk, shareId, priKey, shareType);
                    }
                } catch (RemoteException e) {
                    // 按目录加载返回错误码 2 时改为加载根目录列表
                    if (usePathLoading && e.getErrorCode() == 2) {
                        usePathLoading = false;
                        list = fetchShareList(uk, shareId, priKey, shareType);
                    } else {
                        throw e;
                    }
                }

                // A null from either helper ends the whole load with code 2 and discards pages
                // already gathered.
                if (list == null) {
                    if (resultReceiver != null) {
                        resultReceiver.send(2, Bundle.EMPTY);
                    }
                    return;
                }
                resultList.addAll(list);
            } while (isPreview != 0 && list.size() == 100 && usePathLoading);

            Collections.sort(resultList, new Comparator<CloudFile>() {
                @Override
                public int compare(final CloudFile first, final CloudFile second) {
                    // Negating the isDir difference puts the entry with the larger isDir first;
                    // equal isDir values fall back to filename order.
                    int typeCompare = first.isDir - second.isDir;
                    if (typeCompare == 0) {
                        // String.compareTo compares by character code, so uppercase names sort
                        // before lowercase ones.
                        return first.filename.compareTo(second.filename);
                    }
                    return -typeCompare;
                }
            });

            if (resultReceiver != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("com.jaldevel.drive.RESULT", resultList);
                resultReceiver.send(1, bundle);
            }
        } catch (RemoteException e) {
            ServiceHelper.sendRemoteException(e, resultReceiver);
        } catch (IOException e) {
            ServiceHelper.sendIOException(e, resultReceiver);
        }
    }

}
