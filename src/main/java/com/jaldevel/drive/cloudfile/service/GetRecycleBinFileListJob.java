/*
 * Requests the recycle-bin file list from the server one page at a time, starting from the offset
 * and page size given in the intent, and reports the count from the last request to the receiver.
 * Whether a further page is fetched depends on the number of rows in the local recycle-bin table,
 * which countRecycleBinFiles returns. Both recycle-bin URIs are notified afterwards, so registered
 * observers are told of the change.
 */
package com.jaldevel.drive.cloudfile.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.FileManagerApi;
import com.jaldevel.drive.db.UserSession;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;

import java.io.IOException;

import org.json.JSONException;

class GetRecycleBinFileListJob extends TimedJob {
    private final Context context;
    
    private final Intent intent;
    
    private final ResultReceiver resultReceiver;
    
    private final String userId;
    
    private final String token;
    
    public GetRecycleBinFileListJob(final Context context, final Intent intent,
        final ResultReceiver resultReceiver, final String userId, final String token) {
        super("GetRecycleBinFileListJob");
        
        this.context = context;
        this.intent = intent;
        this.resultReceiver = resultReceiver;
        this.userId = userId;
        this.token = token;
    }
    
    /**
     * Returns the page count from the API, or -1 when the response isn't valid JSON.
     */
    private int fetchRecycleBinPage(final int start, final int limit)
        throws RemoteException, IOException {
        try {
            return new FileManagerApi(userId, token).getRecycleBinFileList(start, limit);
        } catch (final JSONException exception) {
            return -1;
        }
    }
    
    /**
     * Counts the rows behind this user's recycle-bin URI with a COUNT(*) projection. A null cursor
     * or an empty result gives 0, and the cursor is closed in every case once it exists.
     */
    private int countRecycleBinFiles() {
        int result = 0;
        
        final String[] projection = new String[] {
            "COUNT(*)"
        };
        final Uri recycleBinUri = CloudFileContract.RecycleBinFilesContract.getRecycleBinUri(userId);
        final Cursor resCursor = context.getContentResolver().query(recycleBinUri, projection, null, null, null);
        if (resCursor == null) {
            return result;
        }
        
        try {
            if (resCursor.moveToFirst()) {
                result = resCursor.getInt(0);
            }
            
        } finally {
            resCursor.close();
        }
        
        final String countLog = "getRecycleBinFilesCount " + result;
        return result;
    }
    
    @Override
    protected void performExecute() {
        if (!userId.equals(UserSession.getCurrentUid())) {
            return;
        }
        
        // limit defaults to 50 and start to 0; originStart keeps the requested start for the
        // comparison with the local count.
        final int limit = intent.getIntExtra("com.jaldevel.EXTRA_LIST_LIMIT", 50);
        int start = intent.getIntExtra("com.jaldevel.EXTRA_LIST_START", 0);
        final int originStart = start;
        try {
            int result;
            while (true) {
                result = fetchRecycleBinPage(start, limit);
                
                // Another page is requested only if this one returned entries, start is positive
                // and the local count equals originStart, so the default start of 0 makes exactly
                // one request. Example: start 50 with limit 50 returns 50 and the local count is
                // 50, so start 100 is fetched next; a count of 100 then stops the loop.
                if (result <= 0 || start <= 0 || countRecycleBinFiles() != originStart) {
                    break;
                }
                
                start += limit;
            }
            
            if (resultReceiver != null) {
                // Only -1 from the last request counts as a failure; 0 or more is sent as 1, with
                // that count under RESULT.
                if (result == -1) {
                    resultReceiver.send(2, Bundle.EMPTY);
                } else {
                    final Bundle args = new Bundle();
                    args.putInt("com.jaldevel.drive.RESULT", result);
                    resultReceiver.send(1, args);
                }
            }
        } catch (final RemoteException exception) {
            exception.getMessage();
            ServiceHelper.sendRemoteException(exception, resultReceiver);
        } catch (final IOException exception) {
            exception.getMessage();
            ServiceHelper.sendIOException(exception, resultReceiver);
        }
        // Both recycle-bin URIs are notified after every outcome, including network failures, but
        // not when the user check at the start returned early.
        context.getContentResolver().notifyChange(
                CloudFileContract.RecycleBinFilesContract.getRecycleBinUri(userId), null);
        context.getContentResolver().notifyChange(
                CloudFileContract.RecycleBinFilesContract.getRecycleBinAlbumUri(userId), null);
    }
}
