/*
 * Wraps a directory listing's files as a CloudFile array alongside Response's error fields.
 */
package com.jaldevel.drive.cloudfile.io.model;

import android.annotation.SuppressLint;

import com.jaldevel.drive.network.base.Response;

import java.util.Arrays;

/**
 * 获取文件列表的Response
 */

@SuppressLint("ParcelCreator")
public class GetDirectoryFileListResponse extends Response {

    public CloudFile[] list;

    @Override
    public String toString() {

        // Arrays.toString prints "null" when list is missing and calls each CloudFile's own
        // toString.
        return "GetDirectoryFileListResponse [list=" + Arrays.toString(list) + "]";
    }
}
