package com.cyviren.compass.offlinedownload.module;

/**
 * 离线下载任务状态枚举
 *
 */
public enum OfflineResourceEnum {
	TASK_INVALID(-1), // 任务 不存在
	DOWNLOAD_COMPLETE(0), // 下载完成
	DOWNLOADING(1), // 下载中
	SYSTEM_ERROR(2), // 系统错误
	RESOURCE_NO_EXISTS(3), // 资源不存在
	DOWNLOAD_TIMEOUT(4), // 下载超时
	DOWNLOAD_FAILED(5), // 下载失败
	NO_REMOTE_SPACE(6), // 云端空间不足
	TASK_EXISTS(7), // 任务已存在
	DOWNLOAD_CANCEL(8), // 用户手动取消任务
	TASK_DELETE(9); // 任务删除后
	
	private int mValue = 0;

	private OfflineResourceEnum(int value) {
		mValue = value;
	}

	/**
	 * Returns the numeric code. This is not the static Enum.valueOf(String), which looks a
	 * constant up by name.
	 */
	public int valueOf() {
		return mValue;
	}
}
