/*
 * Wraps the files of a category listing as a CloudFile array in info.
 */
package com.jaldevel.drive.cloudfile.io.model;

import android.annotation.SuppressLint;

import com.jaldevel.drive.network.base.Response;

/**
 * 获取分类文件列表的Response
 */
@SuppressLint("ParcelCreator")
public class GetCategoryFileListResponse extends Response {

    public CloudFile[] info;
}
