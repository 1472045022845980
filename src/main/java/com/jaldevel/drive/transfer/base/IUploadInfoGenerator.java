package com.jaldevel.drive.transfer.base;

import android.util.Pair;

import java.util.List;

/**
 * 用于生成上传信息.
 *
 */
public interface IUploadInfoGenerator {

    /**
     * 生成上传信息及其所有子项
     */
    Pair<List<UploadItem>, UploadInfo> generateUploadInfo();
}
