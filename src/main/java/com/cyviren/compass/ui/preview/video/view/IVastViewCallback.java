package com.cyviren.compass.ui.preview.video.view;

import com.cyviren.compass.preview.video.stats.VideoStatsCollector;

/**
 * index is the id given to AdVastView through setId in initVastView and passed back as getId().
 */
public interface IVastViewCallback {

	public void onViewCreated(int index);

	public void onPrepared(int index);

	public void onSeekComplete(int index, int position);

	public void onResolutionChanged(int index, int status);

	public void onMediaInfo(int index, int loopStats, int whatStats, String extra);

	public void onVideoSizeChanged(int index, int loopStats);

	public void onBufferingStatus(int index, int whatStats, int extra);

	public void onBufferingUpdate(int index, int whatStats, int extra);

	public void onCompletion(int index);

	public void onViewStarted(int index);

	public void onPlayError(int index, int errorCode);

	/**
	 * 广告循环次数计数
	 *
	 * @param index
	 */
	default void onPlayLoopChanged(int index) {
		onProgressUpdate(index);
	}

	/**
	 * The player views report a finished seek through onPlayLoopChanged: VideoPlayerPresenter
	 * implements it under this name.
	 */
	void onProgressUpdate(int index);

	/**
	 * Must not return null. AdVastView uses the result at once in initVastView and in its stats
	 * listeners.
	 */
	public VideoStatsCollector getVideoStatsRecorder();

	default void onProgressUpdate(int index, int playTime, int percent) {
		onVideoProgressTick(index, playTime, percent);
	}

	/**
	 * The decode mode state that VideoVastView reports through onProgressUpdate, under the name
	 * VideoPlayerPresenter implements.
	 */
	void onVideoProgressTick(int index, int result, int mode);

	/**
	 * 设置全屏时的锁屏按钮
	 *
	 * @param isLock
	 *            是否锁定屏幕
	 */
	void onScreenLockChanged(final Boolean isLock);

}
