/*
 * Answers whether a path exists in this user's local file database and sends the boolean to the
 * receiver.
 */
package com.jaldevel.drive.cloudfile.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
public class IsFilePathExistJob extends TimedJob {
    private final Context context;
    
    private final Intent intent;
    
    private final ResultReceiver resultReceiver;
    
    private final String userId;
    
    public IsFilePathExistJob(final Context context, final Intent intent, final ResultReceiver resultReceiver,
        final String userId, final String token) {
        super("IsFilePathExistJob");
        
        this.context = context;
        this.intent = intent;
        this.resultReceiver = resultReceiver;
        this.userId = userId;
    }
    
    @Override
    protected void performExecute() {
        // Without a receiver, the lookup is skipped entirely.
        if (resultReceiver == null) {
            return;
        }
        
        final String filePath = intent.getStringExtra("com.jaldevel.EXTRA_FILE_PATH_EXIST");
        boolean isExist = false;
        
        // A null or empty path is reported as not existing. Only one trailing separator is
        // removed, so if the separator is "/", the path "/docs//" is checked as "/docs/".
        if (filePath != null && !"".equals(filePath)) {
            final CloudFileDao cloudFileDao = new CloudFileDao(userId);
            // drop a trailing separator unless the path is the root
            final String path =
                    filePath.endsWith(PathUtils.FILE_SEPARATOR) && !filePath.equals(PathUtils.FILE_SEPARATOR)
                            ? filePath.substring(0, filePath.length() - 1) : filePath;
            
            if (cloudFileDao.isPathExist(context, path)) {
                isExist = true;
            }
        }
        
        // The answer is always sent as 1, under the same key the path arrived in.
        final Bundle args = new Bundle();
        args.putBoolean("com.jaldevel.EXTRA_FILE_PATH_EXIST", isExist);
        resultReceiver.send(1, args);
    }
}
