package com.cyviren.compass.stats.upload;

/**
 * 记录上传统计相关的数据
 */
public interface IUploadStatsListener {
}
