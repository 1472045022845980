/*
 * Refreshes the locally stored listing of one directory from the server. performExecute first
 * checks the user and may skip the request when the same path was listed recently. It then marks
 * the path as refreshing, applies a reset batch for normal lists and pages through the server list
 * with a CloudFileListParser. After a finished list it applies a cleanup and reset batch before
 * ending the refresh. The time and path of the last successful list are kept in ConfigManager3 and
 * read by the next run's throttle check. When diff_result is off, a diff task follows each run
 * that reaches the end.
 */
package com.jaldevel.drive.cloudfile.service;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.FileManagerApi;
import com.jaldevel.drive.cloudfile.io.parser.CloudFileListParser;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.db.BaseContract;
import com.jaldevel.drive.db.UserSession;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

import remote.config.cloud.file.list.model.ListThrottleConfig;

public class GetDirectoryFileListJob extends TimedJob {
    private final String userId;
    
    private final Context context;
    
    private final ResultReceiver resultReceiver;
    
    private final String token;
    
    private final String path;
    
    /**
     * When true, the throttle path skips clearDirectoryCache, the reset batch and the final
     * cleanup batch are skipped, every page uses 50 items, and the parser is built with this flag.
     */
    private final boolean forceRefresh;
    
    public GetDirectoryFileListJob(final Context context, String path, boolean forceRefresh,
        final ResultReceiver resultReceiver, final String userId, final String token) {
        super("GetDirectoryFileListJob");
        
        this.context = context;
        this.resultReceiver = resultReceiver;
        this.userId = userId;
        this.token = token;
        this.path = path;
        this.forceRefresh = forceRefresh;
    }
    
    /**
     * The parser consumes the response body, and the returned count is taken as the number of
     * entries on the page; a JSON error gives -1.
     */
    private int fetchDirectoryPage(
        final String path,
        final int start,
        final int limit,
        final String order,
        final boolean desc,
        final boolean showCategory,
        final IApiResultParseable<Integer> parser
    ) throws RemoteException, IOException {
        try {
            return new FileManagerApi(userId, token).getFileList(path, start, limit, order, desc,
                    showCategory, "", parser);
        } catch (final JSONException exception) {
            return -1;
        }
    }
    
    /**
     * Calls finishRefresh for the path and swallows its two checked exceptions, so error and exit
     * paths can call it without throwing again.
     */
    private void clearDirectoryCache(final String path, final CloudFileDao cloudFileDao) {
        try {
            cloudFileDao.finishRefresh(context, path);
        } catch (final android.os.RemoteException | OperationApplicationException exception) {
        }
    }
    
    @Override
    protected void performExecute() {
        // check the userId is same now
        if (!userId.equals(UserSession.getCurrentUid())) {
            return;
        }
        final CloudFileDao cloudFileDao = new CloudFileDao(userId);
        // Throttling applies only when diff_result is enabled and the last recorded list was for
        // this same path; the time and path are written after a successful first page further
        // down.
        if (ConfigManager3.getInstance().getBoolean("diff_result")) {
            String listPath = ConfigManager3.getInstance().getString("last_list_path");
            if (!TextUtils.isEmpty(listPath) && TextUtils.equals(listPath, path)) {
                long lastListTime = ConfigManager3.getInstance().getLong("last_list_time");
                long curTime = System.currentTimeMillis();
                long listPareTime = ListThrottleConfig.getInstance().listInterval;
                // A missing or non-positive configured interval falls back to 10000 ms.
                if (listPareTime <= 0L) {
                    listPareTime = 10000L;
                }
                
                // the same path was listed within the interval, skip the request
                if (lastListTime != -1L && (curTime - lastListTime < listPareTime)) {
                    // Example: last list at T, now T+4000, interval 10000. Since 4000 < 10000, no
                    // request is made and the receiver gets 1 after a one-second sleep. A stored
                    // time of -1 never throttles.
                    final String message = " 已经list成功过，并且 距上次list时间小于控制" + listPareTime + " 不再进行list请求";
                    if (!forceRefresh) {
                        clearDirectoryCache(path, cloudFileDao);
                    }
                    
                    if (resultReceiver != null) {
                        final Bundle args = new Bundle();
                        SystemClock.sleep(1000L);
                        resultReceiver.send(1, args);
                    }
                    return;
                }
            }
        }
        
        if (isCancelled()) {
            return;
        }
        
        try {
            // If cancelIfRefreshing returns true, the job stops here without calling startRefresh.
            // Otherwise startRefresh marks the path before any page is fetched. A failure in
            // either call sends 2 and returns without calling clearDirectoryCache.
            if (CloudFileTaskLauncher.cancelIfRefreshing(context, resultReceiver, path, cloudFileDao)) {
                return;
            }
            
            cloudFileDao.startRefresh(context, path);
        } catch (final android.os.RemoteException exception) {
            if (resultReceiver != null) {
                resultReceiver.send(2, Bundle.EMPTY);
            }
            return;
        } catch (final android.content.OperationApplicationException exception) {
            if (resultReceiver != null) {
                resultReceiver.send(2, Bundle.EMPTY);
            }
            return;
        } catch (IllegalStateException e) {
            if (resultReceiver != null) {
                resultReceiver.send(2, Bundle.EMPTY);
            }
            return;
        }
        
        int start = 0;
        boolean isFirst = true;
        int length = -1;
        final boolean needCategory3 = forceRefresh;
        final Uri uri = CloudFileContract.FilesContract.getFilesUri(userId);
        final Uri refreshUri = CloudFileContract.RefreshFilesContract.getRefreshUri(userId);
        final CloudFileListParser parser = new CloudFileListParser(userId, forceRefresh, uri, refreshUri);
        // Holds the reset batch for a normal list and is reused later for the final cleanup batch.
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(2);
        
        // A normal (non-forced) list applies the reset operation before the first request. If that
        // batch fails, the refresh is ended through clearDirectoryCache and 2 is sent.
        if (!forceRefresh) {
            try {
                operations.add(cloudFileDao.buildResetOperation(path));
                
                int oprResult = context.getContentResolver().applyBatch(BaseContract.AUTHORITY, operations).length;
            } catch (final android.os.RemoteException exception) {
                clearDirectoryCache(path, cloudFileDao);
                
                if (resultReceiver != null) {
                    resultReceiver.send(2, Bundle.EMPTY);
                }
                return;
            } catch (final android.content.OperationApplicationException exception) {
                clearDirectoryCache(path, cloudFileDao);
                
                if (resultReceiver != null) {
                    resultReceiver.send(2, Bundle.EMPTY);
                }
                return;
            } catch (IllegalStateException e) {
                clearDirectoryCache(path, cloudFileDao);
                
                if (resultReceiver != null) {
                    resultReceiver.send(2, Bundle.EMPTY);
                }
                return;
            }
        }
        // Example for a normal list of 520 entries: start 0 with limit 50 returns 50; start 50
        // with limit 400 returns 400; start 450 returns 70, which differs from 400, so length
        // becomes 520. A forced list stays at 50 per page.
        int limit = 50;
        while (true) {
            // Checked again before every page: if the user switches mid-listing, the refresh ends
            // and the job returns without a result to the receiver and without starting a diff.
            if (!userId.equals(UserSession.getCurrentUid())) {
                clearDirectoryCache(path, cloudFileDao);
                return;
            }
            // later pages of a normal list use a larger page size
            if ((!isFirst) && (!forceRefresh)) {
                limit = 400;
            }
            
            int tempListSize;
            try {
                // A network failure ends the refresh and is forwarded to the receiver, and the
                // cleanup batch is skipped.
                tempListSize = fetchDirectoryPage(path, start, limit, "time", true, true, parser);
            } catch (final IOException exception) {
                clearDirectoryCache(path, cloudFileDao);
                ServiceHelper.sendIOException(exception, resultReceiver);
                
                return;
            } catch (final RemoteException exception) {
                clearDirectoryCache(path, cloudFileDao);
                ServiceHelper.sendRemoteException(exception, resultReceiver);
                
                return;
            }
            
            final String requestLog = "getDirectoryFileList 第" + 0 + "次请求结束";
            // Only the first page reports to the receiver. On success it sends 1 and records
            // last_list_time and last_list_path for the next run's throttle check; an
            // IllegalStateException there sends 2 and stops. A negative first count also sends 2
            // and stops, while later pages that return -1 stop silently.
            if (isFirst) {
                if (tempListSize >= 0) {
                    try {
                        if (resultReceiver != null) {
                            resultReceiver.send(1, Bundle.EMPTY);
                        }
                        ConfigManager3.getInstance().putLong("last_list_time", System.currentTimeMillis());
                        ConfigManager3.getInstance().putString("last_list_path", path);
                        ConfigManager3.getInstance().commit();
                    } catch (final IllegalStateException exception) {
                        if (resultReceiver != null) {
                            resultReceiver.send(2, Bundle.EMPTY);
                        }
                        break;
                    }
                    
                    isFirst = false;
                } else {
                    if (resultReceiver != null) {
                        resultReceiver.send(2, Bundle.EMPTY);
                    }
                    
                    break;
                }
                
            } else if (tempListSize == -1) {
                break;
            }
            
            // start is an item offset advanced by each page's count. A page shorter than limit, or
            // a cancellation, marks the listing as finished by setting length; every other break
            // leaves length at -1.
            start += tempListSize;
            if ((limit != tempListSize) || isCancelled()) {
                length = start;
                break;
            }
        }
        
        // Only a finished normal list applies cleanup followed by reset, in one batch. If that
        // batch fails, the refresh is ended and the method returns before the diff start below.
        if (!forceRefresh && length >= 0) {
            operations.clear();
            try {
                operations.add(cloudFileDao.buildCleanupOperation(path));
                
                operations.add(cloudFileDao.buildResetOperation(path));
                
                // batch
                final String authority = BaseContract.AUTHORITY;
                final ContentProviderResult[] oprResult = context
                        .getContentResolver()
                        .applyBatch(authority, operations);
                
                if (oprResult.length > 0) {
                    final String message = "清除强刷" + path + "缓存成功";
                }
                
            } catch (final android.os.RemoteException exception) {
                clearDirectoryCache(path, cloudFileDao);
                return;
            } catch (final android.content.OperationApplicationException exception) {
                clearDirectoryCache(path, cloudFileDao);
                return;
            }
            
        }
        
        // Reached after every break, so the refresh started above is ended whether or not the
        // pages succeeded.
        clearDirectoryCache(path, cloudFileDao);
        
        // With diff_result off, a diff task is started with a null receiver after each run that
        // gets this far.
        if (!ConfigManager3.getInstance().getBoolean("diff_result")) {
            CloudFileTaskLauncher.startDiffNoFrequencyCtrl(context, null);
        }
    }
}
