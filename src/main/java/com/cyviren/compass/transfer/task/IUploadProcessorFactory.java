/*
 * Contract for building a Processor for an upload from its source, UploadInfo and an auto-backup
 * flag.
 */
package com.cyviren.compass.transfer.task;

import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.base.Uploadable;

public interface IUploadProcessorFactory {

    Processor create(final Uploadable uploadable, final UploadInfo uploadInfo, final boolean isAutoBackupTask);
}
