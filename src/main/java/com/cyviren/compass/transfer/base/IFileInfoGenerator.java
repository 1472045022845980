package com.cyviren.compass.transfer.base;

import com.jaldevel.drive.cloudfile.base.IDownloadable;

/**
 * Turns one downloadable item into the TransferTask describing its file.
 */
public interface IFileInfoGenerator {

    /**
     * 生成文件信息
     */
    TransferTask createFileInfo(IDownloadable download);
}
