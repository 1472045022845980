package com.jaldevel.drive.transfer.task.notification;

import java.util.List;

/**
 * 上传/下载 用户通知
 */
public interface OnTransferNotificationListener {

    /**
     * @param taskID          上传下载队列taskNotificationId
     * @param currentSpeed    当前速度
     * @param totalCount      总文件数
     * @param successCount    成功文件数
     * @param failedCount     失败文件数
     * @param notifyId        通知id
     * @param position        上下行
     * @param notifyType      通知状态
     * @param remoteFileNames 文件名列表
     * @return true 通知成功，false 不需要通知
     */
    boolean notifyTransfer(long taskID, double currentSpeed, int totalCount, int successCount,
                           int failedCount, int notifyId, int position, boolean notifyType, List<String> remoteFileNames);
}
