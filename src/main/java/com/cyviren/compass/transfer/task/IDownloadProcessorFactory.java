/*
 * Contract for building a Processor for a download from its item, wifi-only flag, account, user
 * and delay.
 */
package com.cyviren.compass.transfer.task;

import com.jaldevel.drive.cloudfile.base.IDownloadable;
import com.cyviren.compass.transfer.base.Processor;

public interface IDownloadProcessorFactory {

    Processor create(final IDownloadable downloadable, final boolean wifiOnly, final String accountId,
                     final String userID, final int delayTime);
}
