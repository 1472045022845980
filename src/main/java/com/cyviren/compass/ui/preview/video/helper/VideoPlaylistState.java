/*
 * Keeps the playlist state of the video preview: a cursor-backed source list whose current index
 * is stored in VideoSourceInfo.sourceType, an optional VideoPlayList, and an optional recommended
 * video. advance positions the cursor at the stored index and rebuilds the current source from
 * that row, while releaseCursor closes the same cursor under the instance lock. The recommended
 * source is built lazily and cached until the recommendation is replaced.
 */
package com.cyviren.compass.ui.preview.video.helper;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.architecture.db.cursor.CursorUtils;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.cyviren.compass.preview.video.source.IVideoSource;
import com.cyviren.compass.ui.preview.video.VideoSourceBuilder;
import com.cyviren.compass.ui.preview.video.recommend.response.RecommendItemChecks;
import com.cyviren.compass.ui.preview.video.recommend.response.RecommendVideoItem;
import com.cyviren.compass.ui.preview.video.source.NormalVideoSource;
import com.cyviren.compass.ui.preview.video.source.VideoSourceInfo;

import java.util.List;

/**
 * 播放器状态管理
 */
public class VideoPlaylistState {

    private VideoSourceInfo sourceData;

    private NormalVideoSource currentSource;

    private VideoPlayList playList;

    private RecommendVideoItem recommendVideo;

    /**
     * Filled by getRecommendSource and cleared by setRecommendVideo, so a replaced recommendation
     * never reuses the old source.
     */
    private NormalVideoSource recommendSource;

    /**
     * Closes under the instance lock, which advance holds throughout, so the close cannot fall
     * between advance's closed check and its reads of the cursor.
     */
    public void releaseCursor() {
        if (this.sourceData != null && this.sourceData.cursor != null) {
            synchronized (this) {
                CursorUtils.closeSafely(this.sourceData.cursor);
            }
        }
    }

    public NormalVideoSource getCurrentSource() {
        return this.currentSource;
    }

    public int getPosition() {
        return this.sourceData == null ? 0 : sourceData.sourceType;
    }

    /**
     * Returns -1 with no recommended video, 2 when a non-empty play list exists alongside it, and
     * 1 when the recommendation stands alone.
     */
    public int getPlayMode() {
        int mode;
        if (!hasRecommendVideo()) {
            mode = -1;
        } else if (playList != null && CollectionUtils.isNotEmpty(playList.getVideoPlayList())) {
            mode = 2;
        } else {
            mode = 1;
        }
        return mode;
    }

    public VideoSourceInfo getSourceData() {
        return this.sourceData;
    }

    /**
     * Returns null without a cursor, with a negative or out-of-range index, or with a closed
     * cursor. Otherwise it builds the current source from the row at the index. With the flag set,
     * the index first rises by one (3 becomes 4) and is checked at its new value; the increment
     * stays even when null is returned.
     */
    public synchronized NormalVideoSource advance(boolean backward) {
        if (sourceData == null || sourceData.cursor == null) {
            return null;
        }

        if (backward)
            sourceData.sourceType++;
        if ((sourceData.sourceType < 0) || sourceData.cursor.isClosed() || sourceData.sourceType >= sourceData.cursor.getCount())
            return null;

        // 与 releaseCursor 共用同一把锁
        synchronized (this) {
            sourceData.cursor.moveToPosition(sourceData.sourceType);
        }
        currentSource = VideoSourceBuilder.createSourceFromCursor(sourceData);
        return currentSource;
    }

    public VideoPlayList getPlayList() {
        return playList;
    }

    public RecommendVideoItem getRecommendVideo() {
        return recommendVideo;
    }

    public IVideoSource getRecommendSource() {
        if (recommendVideo == null) {
            return null;
        }

        // Built once per recommendation. A serial item needs share info and at least one file, and
        // it uses the first file; other items are converted directly. A failed serial check caches
        // nothing, so the next call tries again.
        if (recommendSource == null) {
            if (RecommendItemChecks.isSerial(recommendVideo)) {
                List<CloudFile> serialList = recommendVideo.getSerialList();
                if (recommendVideo.getShareInfo() == null || serialList == null || serialList.isEmpty()) {
                    return null;
                }
                recommendSource = VideoSourceBuilder.createWapSourceFromShare(recommendVideo.getShareInfo(), serialList.get(0));
            } else {
                recommendSource = VideoSourceBuilder.createFromRecommend(recommendVideo);
            }
        }
        return recommendSource;
    }

    public boolean hasRecommendVideo() {
        return recommendVideo != null;
    }

    public boolean isLastVideo() {
        if (playList != null) {
            return playList.isLast();
        }

        // Without a play list, a cursor source is last when the cursor is on its final row, and a
        // file-list source is last when the index is size minus one, e.g. index 4 of 5 files.
        if (sourceData.cloudFiles == null) {
            return sourceData.cursor.isLast();
        } else {
            return sourceData.sourceType == sourceData.cloudFiles.size() - 1;
        }
    }

    public boolean isSingleVideo() {
        return sourceData.cursor != null && sourceData.cursor.getCount() == 1
                || playList != null && playList.isOnlyOne();
    }

    public void setSourceData(VideoSourceInfo sourceData) {
        String message = "setData setData:" + sourceData.toString();
        this.sourceData = sourceData;
    }

    public void setPosition(int position) {
        if (sourceData == null) {
            return;
        }
        sourceData.sourceType = position;
    }

    public void setPlayList(VideoPlayList playList) {
        this.playList = playList;
    }

    public void setRecommendVideo(RecommendVideoItem recommendVideo) {
        String message = "setRecommendVideo:" + recommendVideo;
        this.recommendVideo = recommendVideo;
        this.recommendSource = null;
    }

}
