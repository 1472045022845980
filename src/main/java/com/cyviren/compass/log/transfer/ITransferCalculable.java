/*
 * Gives a log the current file count (first) and instant speed (second), with TransferLogType
 * naming the direction.
 */
package com.cyviren.compass.log.transfer;

import android.util.Pair;

/**
 * {@link TransferLog}在上报日志时通过此接口方法获取当前传输的文件数量和瞬时速度
 */
public interface ITransferCalculable {

    enum TransferLogType {
        DOWNLOAD,
        UPLOAD
    }

    Pair<Integer, Long> getTransferStats();
}
