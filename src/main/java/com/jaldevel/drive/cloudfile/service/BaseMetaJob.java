/*
 * Base for jobs that read file metadata. It keeps the user id and token, and fetchMeta asks
 * FileManagerApi for the metas of the given paths.
 */
package com.jaldevel.drive.cloudfile.service;

import com.jaldevel.drive.cloudfile.io.FileManagerApi;
import com.jaldevel.drive.cloudfile.io.model.GetMetaResponse;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * 获取文件元信息的任务基类
 */

public abstract class BaseMetaJob extends TimedJob {
    protected final String userId;
    protected final String token;

    public BaseMetaJob(final String name, String bduss, String action) {
        super(name);
        this.userId = bduss;
        this.token = action;
    }


    /**
     * A reply that cannot be parsed as JSON comes back as null, while network and remote errors
     * are thrown, so callers handle both.
     */
    protected GetMetaResponse fetchMeta(List<String> paths, boolean isReturnDir)
        throws RemoteException, IOException {
        try {
            return (new FileManagerApi(userId, token)).getFileMetas(paths, isReturnDir);
        } catch (JSONException e) {
            return null;
        }
    }

}
