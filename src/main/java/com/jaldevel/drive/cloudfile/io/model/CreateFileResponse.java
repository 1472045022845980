/*
 * Carries the server's answer to a file-creation request, the new entry's path, fs_id, times,
 * directory flag and status, alongside the error fields held by Response.
 */
package com.jaldevel.drive.cloudfile.io.model;

import android.annotation.SuppressLint;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * 创建文件的返回数据结构
 */
@SuppressLint("ParcelCreator")
public class CreateFileResponse extends Response {

    /**
     * 文件路径
     */
    public String path;

    /**
     * fid
     */
    @SerializedName("fs_id")
    public long fid;

    /**
     * 修改时间
     */
    public long mtime;

    /**
     * 创建时间
     */
    public long ctime;

    /**
     * 是否是目录
     */
    public int isdir;

    /**
     * 状态
     */
    public int status;

    /**
     * Passes only the error values to Response; the entry fields stay at their defaults unless
     * Gson fills them.
     */
    public CreateFileResponse(int errorNo, @NotNull String errorMsg, @NotNull String errorDetail) {

        super(errorNo, errorMsg, errorDetail);
    }

    @Override
    public String toString() {

        // Includes the error number from Response, so one logged line shows both the error code
        // and the created entry.
        return "CreateFileResponse [errno=" + getErrorNo() + ", fid=" + fid
                + ", path=" + path + ", mtime=" + mtime
                + ", ctime=" + ctime + ", isdir=" + isdir
                + ", status=" + status + "]";
    }
}
