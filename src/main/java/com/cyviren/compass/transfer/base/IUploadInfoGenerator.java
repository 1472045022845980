package com.cyviren.compass.transfer.base;

import android.util.Pair;

import com.cyviren.compass.transfer.task.UploadInfo;

import java.util.List;

/**
 * 用于生成上传信息.
 *
 */
public interface IUploadInfoGenerator {

    /**
     * 生成上传信息及其所有子项
     */
    Pair<List<Uploadable>, UploadInfo> generateUploadInfo();
}
