/*
 * Tracks the playback position of one video and the rules that move it: seek bar drags, fast
 * seeking, flips and touch scroll gestures each compute a new position clamped into 0..duration.
 * mLastPos has three meanings: -99 means nothing recorded yet, -1 means playback completed, and 0
 * and up is the current position. A scroll gesture is staged in mScrollPosTemp by beginGesture and
 * scrolling, and only scroll stores it in mLastPos. setDuration must come first: without a
 * duration, dragSeekBar, fastForward, flip and scroll return -9 and change nothing.
 */
package com.cyviren.compass.ui.preview.video;

/**
 * 记录播放过程中播放位置的状态
 */
public class PlaybackPositionTracker {
    private int mLastPos = -99;
    private int mHistoryPos = 0;
    private int mScrollPosTemp = 0;
    public int duration = 0;

    private int clampPosition(int pos) {
        if (pos > duration) {
            return duration;
        } else return pos < 0 ? 0 : pos;
    }

    private boolean hasDuration() {
        return duration > 0;
    }

    public int getDuration() {
        return duration;
    }

    public int getLastPos() {
        return mLastPos;
    }

    /**
     *  获取确定播放位置
     * @return 播放位置
     */
    public int getPlayPosition() {
        // Picks, in order: -1 when completed, mLastPos when it is 0 or more, mHistoryPos when
        // positive, else -1. isPlayCompleted can mark completion as a side effect, so a position
        // at or past the duration makes this return -1 and sets mLastPos to -1.
        return isPlayCompleted() ? -1
                : mLastPos >= 0 ? mLastPos
                : mHistoryPos > 0 ? mHistoryPos
                : -1;
    }

    /**
     *  是否播放结束
     * 
     * @return true为播放结束
     */
    public boolean isPlayCompleted() {
        if (duration > 0 && duration <= mLastPos) {
            markCompleted();
        }
        return mLastPos == -1;
    }

    /**
     * 清空最大时长
     */
    public void clearDuration() {
        duration = 0;
    }

    /**
     *  拖动SeekBar
     * @param position 新的播放位置
     * @return 现在的播放位置，未设置时长时返回 -9
     */
    public int dragSeekBar(int position) {
        if (!hasDuration()) {
            return -9;
        }

        mLastPos = clampPosition(position);

        return mLastPos;
    }

    /**
     *  快进快退操作
     * @param forward 方向 true-->快进，false-->快退
     * @param stride 步长
     * @return 现在的播放位置，未设置时长时返回 -9
     */
    public int fastForward(boolean forward, int stride) {
        // A completed video steps from the end. The unset value -99 is clamped once the step is
        // added, e.g. -99 + 10 gives 0.
        int pos = mLastPos == -1 ? duration : mLastPos;
        pos = forward ? pos + stride : pos - stride;

        if (!hasDuration()) {
            return -9;
        }

        mLastPos = clampPosition(pos);

        return mLastPos;
    }

    /**
     *  翻转/帧进
     * @param forward 方向 true-->向后跳转，false-->向前跳转
     * @param stride 步长
     * @return 现在的播放位置，未设置时长时返回 -9
     */
    public int flip(boolean forward, int stride) {
        int pos = mLastPos == -1 ? duration : mLastPos;
        if (forward) {
            // Unlike fastForward, a step that would reach duration - 1 or go below 0 is dropped,
            // not clamped. With duration 100, pos 95 and stride 10, the position stays 95.
            if (pos + stride < duration - 1) {
                pos = pos + stride;
            }
        } else if (pos - stride >= 0) {
            pos = pos - stride;
        }

        if (!hasDuration()) {
            return -9;
        }

        mLastPos = clampPosition(pos);

        return mLastPos;
    }

    /**
     *  触摸手势开始
     */
    public void beginGesture() {
        mScrollPosTemp = mLastPos == -1 ? duration : mLastPos;
    }

    /**
     *  更新最近一次播放位置
     * @param pos 播放位置
     * @see #markCompleted()
     */
    public void updateLastPos(int pos) {
        // 0, negatives and a value equal to the duration are ignored, so a report of the exact end
        // leaves the previous position in place.
        if (pos > 0 && pos != duration) {
            mLastPos = pos;
        }
    }

    /**
     *  标记播放结束
     * @see #updateLastPos(int)
     */
    public void markCompleted() {
        mLastPos = -1;
    }

    /**
     * 重置最近一次播放的位置
     */
    public void resetLastPos() {
        mLastPos = 0;
    }

    /**
     * 结束播放手势（松手）
     * @return 最终的播放位置，未设置时长时返回 -9
     */
    public int scroll() {
        if (!hasDuration()) {
            return -9;
        }


        mLastPos = clampPosition(mScrollPosTemp);

        return mLastPos;
    }

    /**
     *  拖动进度条
     * @param forward 方向 true-->前进，false-->后退
     * @param stride 步长
     * @return 新的播放位置
     */
    public int scrolling(boolean forward, int stride) {
        if (duration <= 0) {
            return mScrollPosTemp;
        }

        if (forward) {
            if (mScrollPosTemp + stride < duration - 1) {
                mScrollPosTemp += stride;
            }
        } else if (mScrollPosTemp - stride >= 0) {
            mScrollPosTemp -= stride;
        }
        return mScrollPosTemp;
    }

    /**
     *  停止播放
     */
    public void stop() {
        // Stopping within 2 of the end counts as finished, e.g. duration 100 and position 98. An
        // unset -99 is never close enough.
        if (duration > 0 && duration - mLastPos <= 2) {
            markCompleted();
        }
    }

    /**
     * 复位操作（清空最大时长，最后一次播放的位置，历史播放位置，临时记录的播放位置）
     */
    public void reset() {
        duration = 0;
        mLastPos = -99;
        mHistoryPos = 0;
        mScrollPosTemp = 0;
    }

    /**
     * 设置视频最大时长
     * @param duration 播放时长
     */
    public void setDuration(int duration) {
        if (duration > 0) {
            this.duration = duration;
        }
    }

    /**
     * 设置历史播放位置
     * @param pos 播放位置
     */
    public void setHistoryPos(int pos) {
        mHistoryPos = pos;
        // History seeds mLastPos only while it is still the unset -99, so a position already
        // reported is not overridden.
        if (mLastPos == -99) {
            mLastPos = pos;
        }
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("mLastPos: ").append(mLastPos)
                .append(", mHistoryPos: ").append(mHistoryPos)
                .append(", mScrollPosTemp: ").append(mScrollPosTemp)
                .append(", mDuration: ").append(duration)
                .toString();
    }
}
