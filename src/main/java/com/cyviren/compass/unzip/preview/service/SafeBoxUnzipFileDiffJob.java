/*
 * Points an inherited diff-query job at the safe box. It picks the folder to reload, asks
 * DriveContext to load safe-box files for that folder, and supplies the safe-box URI, projection
 * and selection used to read the results back. The chosen folder is cached in targetPath. For task
 * type 5 it comes from the first sub path; otherwise it falls back to toPath.
 */
package com.cyviren.compass.unzip.preview.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.files.safebox.SafeBoxFileDTOKt;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * 保险箱解压请求
 */
public class SafeBoxUnzipFileDiffJob extends UnzipFileDiffTaskJob {

    /**
     * Folder passed to loadSafeFiles. Once it is non-empty, every later scheduleQuery call reuses
     * it unchanged.
     */
    private String targetPath;

    public SafeBoxUnzipFileDiffJob(final Context context, final Intent intent, final ResultReceiver resultReceiver, String authToken) {
        super(context, intent, resultReceiver, authToken);
    }

    @Override
    protected void onRunningResult(@Nullable Bundle result) {
        super.onRunningResult(result);

        // For type 5 the target is recomputed after each running result, which overrides any
        // earlier fallback to toPath.
        if (taskType == 5) {
            targetPath = firstSubPathTarget();
        }
    }

    @Override
    public void scheduleQuery(boolean delay) {
        if (TextUtils.isEmpty(targetPath)) {
            targetPath = toPath;
            if (subPaths != null && !subPaths.isEmpty()) {
                targetPath = firstSubPathTarget();
            }
        }

        // Posted on mainHandler to run after one second when delay is true, and at once otherwise.
        mainHandler.postDelayed(() -> DriveContext.loadSafeFiles(context, targetPath, diffReceiver), delay ? 1000L : 0L);
    }

    private String firstSubPathTarget() {
        // Joins toPath and the first sub path, appends a separator, then normalizes the result. It
        // expects subPaths to hold at least one entry.
        return normalizePath(PathUtils.appendSeparator(toPath + subPaths.get(0)));
    }

    @Override
    public String[] getSelectionArgs() {
        if (taskType == 5) {
            // Unlike firstSubPathTarget, no separator is appended before normalizing here.
            return new String[]{normalizePath(toPath + subPaths.get(0))};
        }
        return super.getSelectionArgs();
    }

    @Override
    public String[] getProjection() {
        return SafeBoxFileDTOKt.getProjection();
    }

    @Override
    public String getSelection() {
        if (taskType == 2 || taskType == 4) {
            return "server_path LIKE ?";
        }
        return super.getSelection();
    }

    @Override
    public Uri getUri() {
        // Built from the current account's access token rather than from the authToken given to
        // the constructor.
        return SafeBoxFileDTOKt.buildUri(Account.INSTANCE.getAccessToken());
    }

    @Override
    protected boolean canCountDiff() {
        return false;
    }
}
