/*
 * Supplies the VideoStatsCollector that callers record video stats into.
 */
package com.cyviren.compass.preview.video.controller;

import com.cyviren.compass.preview.video.stats.VideoStatsCollector;

public interface IVastViewCallback {
    VideoStatsCollector getVideoStatsRecorder();
}
