/*
 * Downloads the file list of one category page by page, 50 entries per request ordered by time
 * with the newest first. It stops when a page comes back short, a later page fails, a star
 * category passes 1000 entries, or the signed-in user changes. Only the outcome of the first page
 * is reported to the receiver, and network exceptions are passed to ServiceHelper together with
 * the receiver.
 */
package com.jaldevel.drive.cloudfile.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.FileManagerApi;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.db.UserSession;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;

import java.io.IOException;

import org.json.JSONException;

class GetCategoryFileListJob extends TimedJob {
    private final Context context;
    private final Intent intent;
    private final ResultReceiver resultReceiver;
    private final String userId;
    private final String token;

    public GetCategoryFileListJob(final Context context,
        final Intent intent,
        final ResultReceiver resultReceiver,
        final String userId,
        final String token) {
        super("GetCategoryFileListJob");
        
        this.context = context;
        this.intent = intent;
        this.resultReceiver = resultReceiver;
        this.userId = userId;
        this.token = token;
    }

    /**
     * Returns the entry count the API gives for one page, or -1 when the response can't be parsed
     * as JSON; network failures are thrown to performExecute.
     */
    private int fetchCategoryPage(
        final int category,
        final int start,
        final int limit,
        final String order,
        final boolean desc,
        final boolean needCategory3,
        final int sub
    ) throws RemoteException, IOException {
        try {
            return new FileManagerApi(userId, token).getCategoryFileList(context.getContentResolver(), category,
                    start, limit, order, desc, needCategory3, sub);
        } catch (final JSONException exception) {
            return -1;
        }
    }

    @Override
    protected void performExecute() {
        final int category = intent.getIntExtra("com.jaldevel.EXTRA_CATEGORY", -1);
        final CloudFileDao cloudFileDao = new CloudFileDao(userId);
        final boolean isStar = cloudFileDao.isStarCategory(category);
        // start is a page index that grows by one per request, not an item offset, and length adds
        // up the returned counts.
        int start = 1;
        int length = 0;
        boolean isFirst = true;
        try {
            // The loop ends as soon as the signed-in user differs from userId; a null userId skips
            // that check.
            while (userId == null || userId.equals(UserSession.getCurrentUid())) {
                final int result = fetchCategoryPage(category, start, 50, "time", true, true, -1);
                
                final String resultStr = "getCategoryFileList 第" + (start + 1) + "次请求结束";
                // Only the first page reports to the receiver: 1 when it returned zero or more,
                // and 2 otherwise. A failed first page still falls through and ends at the
                // short-page check, because -1 is not 50. A failed later page breaks without
                // notifying anyone.
                if (isFirst) {
                    if (result >= 0 && resultReceiver != null) {
                        resultReceiver.send(1, Bundle.EMPTY);
                    } else if (resultReceiver != null) {
                        resultReceiver.send(2, Bundle.EMPTY);
                    }
                    
                    isFirst = false;
                } else if (result == -1) {
                    break;
                }
                
                // For a star category, 20 full pages of 50 bring length to exactly 1000, which is
                // not yet over the cap; the 21st page brings it to 1050 and stops the loop.
                length += result;
                // stop once more than 1000 files were fetched for such a category
                if (isStar && length > 1000) {
                    break;
                }
                
                // a short page is the last one
                if (50 != result) {
                    break;
                }
                
                start++;
            }
        } catch (final RemoteException exception) {
            ServiceHelper.sendRemoteException(exception, resultReceiver);
        } catch (final IOException exception) {
            ServiceHelper.sendIOException(exception, resultReceiver);
        }
    }
}
