package com.cyviren.compass.transfer.base;

import com.jaldevel.drive.cloudfile.base.IDownloadable;

/**
 * Turns one downloadable item into the FileInfo describing its file, or null when it can't.
 */
public interface IFileInfoGenerator {

    /**
     * 生成文件信息
     */
    FileInfo createFileInfo(IDownloadable download);
}
