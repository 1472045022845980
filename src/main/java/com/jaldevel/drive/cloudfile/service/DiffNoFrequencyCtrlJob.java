/*
 * Fetches one page of file diffs from the server starting at the saved cursor, stores the new
 * cursor and decides what happens next. fetchDiffCursor returns 1 when the server reports no more
 * pages, 0 when more remain and -1 on failure. performExecute maps these outcomes. For 1 it sends
 * code 1 and records "last_diff_time", which DiffJob uses for throttling. For 0 it schedules
 * another run through CloudFileTaskLauncher unless cancelled. For -1 it sends code 2. Remote
 * errors with code 121 additionally trigger a "too many personal files" broadcast.
 */
package com.jaldevel.drive.cloudfile.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Pair;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.FileManagerApi;
import com.jaldevel.drive.db.UserSession;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.mediation.common.CommonMediator;
import com.jaldevel.drive.mediation.stat.StatReporter;

import java.io.IOException;

import com.jaldevel.drive.files.diff.helper.FileDiffHelper;

import org.json.JSONException;

class DiffNoFrequencyCtrlJob extends TimedJob {
    private final Context context;
    private final ResultReceiver receiver;
    private final String userId;
    private final String token;

    public DiffNoFrequencyCtrlJob(final Context context, final ResultReceiver receiver,
                                  final String userId, final String token) {
        super("DiffNoFrequencyCtrlJob");

        this.context = context;
        this.receiver = receiver;
        this.userId = userId;
        this.token = token;
    }

    /**
     * @return -1 failed, 0 需要继续请求, 1 已没有数据
     */
    int fetchDiffCursor(final String cursor, final String userId, final String token)
            throws RemoteException, IOException {
        // Fetches only for the currently logged-in user; any other or null uid returns -1 without
        // a network call.
        if (null != userId && userId.equals(UserSession.getCurrentUid())) {
            try {
                // The pair holds the next cursor and whether more pages remain.
                final Pair<String, Boolean> pair =
                        new FileManagerApi(userId, token).
                                getFileDiff(context.getContentResolver(), cursor);
                // The cursor is saved before hasMore is checked, so it is stored whether or not
                // more pages follow.
                ConfigManager3.getInstance().putString("diff_cursor", pair.first);
                ConfigManager3.getInstance().commit();
                String msg = "cursor,hasMore:" + pair.first + "," + pair.second;
                // No more pages: setting "diff_result" makes DiffJob throttle from now on.
                if (!pair.second) {
                    ConfigManager3.getInstance().putBoolean("diff_result", true);
                    ConfigManager3.getInstance().commit();
                    return 1;
                } else {
                    return 0;
                }
            } catch (JSONException e) {
                // A JSON parse failure counts as a failed fetch, not an exception.
                return -1;
            }
        }
        return -1;
    }

    @Override
    protected void performExecute() {
        final String cursor = FileDiffHelper.getCursor();

        try {
            final int state = fetchDiffCursor(cursor, userId, token);

            // Without a receiver, the final and failed states return at once, so "last_diff_time"
            // is not recorded. State 0 still continues to schedule the next page.
            if (state != 0 && null == receiver) {
                return;
            }

            // 接口异常或者无数据
            if (state == 1) {
                receiver.send(1, Bundle.EMPTY);
                // 控制频率
                ConfigManager3.getInstance().putLong("last_diff_time", System.currentTimeMillis());
                // Stored in milliseconds; DiffJob compares it against the current time to skip
                // runs within the interval.
                ConfigManager3.getInstance().commit();
            } else if (state == -1) {
                receiver.send(2, Bundle.EMPTY);
            } else if (!isCancelled()) {
                // Each page is a separate job. isCancelled from TimedJob stops the chain.
                CloudFileTaskLauncher.startDiffNoFrequencyCtrl(context, receiver);
            }
        } catch (RemoteException e) {
            // Error 121 is broadcast as an ordered broadcast with the server message text, using
            // CommonMediator.getCountryCode() as the receiver permission. The exception is still
            // forwarded to the receiver afterwards.
            if (e.getErrorCode() == 121 && context != null) {
                final Intent intent = new Intent("com.jaldevel.drive.ACTION_PCS_PERSONAL_FILES_TOO_MUCH");
                intent.putExtra("pcs_personal_files_too_much", e.getMessageText());
                context.sendOrderedBroadcast(intent, CommonMediator.getCountryCode());
                StatReporter.reportBroadcast("com.jaldevel.drive.ACTION_PCS_PERSONAL_FILES_TOO_MUCH");
            }
            ServiceHelper.sendRemoteException(e, receiver);
        } catch (IOException e) {
            // The null bundle and true flag are passed through to ServiceHelper unchanged.
            ServiceHelper.sendIOExceptionWithBundle(e, receiver, null, true);
        }
    }
}
