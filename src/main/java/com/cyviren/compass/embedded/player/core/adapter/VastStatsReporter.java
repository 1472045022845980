package com.cyviren.compass.embedded.player.core.adapter;

import com.media.vast.IPlayer;
import com.cyviren.compass.preview.video.stats.VideoStatsCollector;
import com.cyviren.compass.preview.video.controller.IVastViewCallback;
import com.cyviren.compass.util.DeviceUtil;

import org.jetbrains.annotations.NotNull;

/**
 * vast 的数据统计
 */
public class VastStatsReporter {
    /**
     * Boxed, but only ever assigned from an int, so unboxing in getResolutionType never meets
     * null. The -1 default matches none of the known types.
     */
    private boolean enabled = true;
    private Integer resolutionType = -1;
    private IVastViewCallback callback;

    /**
     * Each listener below reads the current resolution type when the event arrives. The type picks
     * a key, so the same kind of event from different resolutions is stored under separate keys.
     */
    IPlayer.ISeekInfoStatsListener seekInfoListener = new IPlayer.ISeekInfoStatsListener() {
        @Override
        public void onSeekInfoStats(IPlayer player, String info) {
            // The recorder is null until init or setVideoStatsRecorder supplies one, or if the
            // callback gave none. Events that arrive before then are dropped.
            if (statsRecorder == null) {
                return;
            }
            if (getResolutionType() == 102) {
                statsRecorder.putSeekInfo("netdisk_origin_seek_info", info);
            } else if (getResolutionType() == 103) {
                statsRecorder.putSeekInfo("netdisk_smooth_seek_info", info);
            } else if (getResolutionType() == 111) {
                statsRecorder.putSeekInfo("netdisk_360_seek_info", info);
            } else if (getResolutionType() == 112) {
                statsRecorder.putSeekInfo("netdisk_480_seek_info", info);
            } else if (getResolutionType() == 113) {
                statsRecorder.putSeekInfo("netdisk_720_seek_info", info);
            } else if (getResolutionType() == 114) {
                statsRecorder.putSeekInfo("netdisk_1080_seek_info", info);
            }
            // Runs even when the type matched no branch, for example the -1 default. In that case
            // it reports with nothing put for this event.
            statsRecorder.reportSeekInfo();
            statsRecorder.finishSeekInfo();
        }
    };
    IPlayer.ISummaryInfoStatsListener summaryInfoListener = new IPlayer.ISummaryInfoStatsListener() {
        @Override
        public void onSummaryInfoStats(IPlayer player, String info) {
            if (statsRecorder == null) {
                return;
            }
            if (getResolutionType() == 102) {
                statsRecorder.putSummaryInfo("netdisk_origin_summary_info", info);
            } else if (getResolutionType() == 103) {
                statsRecorder.putSummaryInfo("netdisk_smooth_summary_info", info);
            } else if (getResolutionType() == 111) {
                statsRecorder.putSummaryInfo("netdisk_360_summary_info", info);
            } else if (getResolutionType() == 112) {
                statsRecorder.putSummaryInfo("netdisk_480_summary_info", info);
            } else if (getResolutionType() == 113) {
                statsRecorder.putSummaryInfo("netdisk_720_summary_info", info);
            } else if (getResolutionType() == 114) {
                statsRecorder.putSummaryInfo("netdisk_1080_summary_info", info);
            }
            statsRecorder.reportSummaryInfo();
            statsRecorder.finishSummaryInfo();
        }
    };
    IPlayer.IOutSyncStatsListener outSyncListener = new IPlayer.IOutSyncStatsListener() {
        @Override
        public void onOutSyncStats(IPlayer player, String info) {
            if (statsRecorder == null) {
                return;
            }
            if (getResolutionType() == 102) {
                statsRecorder.putOutSync("netdisk_origin_out_sync", info);
            } else if (getResolutionType() == 103) {
                statsRecorder.putOutSync("netdisk_smooth_out_sync", info);
            } else if (getResolutionType() == 111) {
                statsRecorder.putOutSync("netdisk_360_out_sync", info);
            } else if (getResolutionType() == 112) {
                statsRecorder.putOutSync("netdisk_480_out_sync", info);
            } else if (getResolutionType() == 113) {
                statsRecorder.putOutSync("netdisk_720_out_sync", info);
            } else if (getResolutionType() == 114) {
                statsRecorder.putOutSync("netdisk_1080_out_sync", info);
            }
            statsRecorder.reportOutSync();
            statsRecorder.finishOutSync();
        }
    };
    IPlayer.IBdcacheStatusStatsListener bdCacheStatusListener = new IPlayer.IBdcacheStatusStatsListener() {
        @Override
        public void onBdcacheStatusStats(IPlayer player, String errs) {
            // Built but never passed on; only errs reaches the recorder.
            String errorMessage = "   bd cache Error =: " + errs;

            if (statsRecorder == null) {
                return;
            }
            if (getResolutionType() == 102) {
                statsRecorder.putBdCacheError("netdisk_origin_bd_cache_error", errs);
            } else if (getResolutionType() == 103) {
                statsRecorder.putBdCacheError("netdisk_smooth_bd_cache_error", errs);
            } else if (getResolutionType() == 111) {
                statsRecorder.putBdCacheError("netdisk_360_bd_cache_error", errs);
            } else if (getResolutionType() == 112) {
                statsRecorder.putBdCacheError("netdisk_480_bd_cache_error", errs);
            } else if (getResolutionType() == 113) {
                statsRecorder.putBdCacheError("netdisk_720_bd_cache_error", errs);
            } else if (getResolutionType() == 114) {
                statsRecorder.putBdCacheError("netdisk_1080_bd_cache_error", errs);
            }
            statsRecorder.reportBdCacheError();
            statsRecorder.finishBdCacheError();
        }
    };
    IPlayer.IFrameShowStatsListener frameShowListener = new IPlayer.IFrameShowStatsListener() {
        @Override
        public void onFrameShowStats(IPlayer player, String errs) {
            String errorMessage = "   frameShow =: " + errs;

            if (statsRecorder == null) {
                return;
            }
            if (getResolutionType() == 102) {
                statsRecorder.putFrameShow("netdisk_origin_frame_show", errs);
            } else if (getResolutionType() == 103) {
                statsRecorder.putFrameShow("netdisk_smooth_frame_show", errs);
            } else if (getResolutionType() == 111) {
                statsRecorder.putFrameShow("netdisk_360_frame_show", errs);
            } else if (getResolutionType() == 112) {
                statsRecorder.putFrameShow("netdisk_480_frame_show", errs);
            } else if (getResolutionType() == 113) {
                statsRecorder.putFrameShow("netdisk_720_frame_show", errs);
            } else if (getResolutionType() == 114) {
                statsRecorder.putFrameShow("netdisk_1080_frame_show", errs);
            }
            statsRecorder.reportFrameShow();
            statsRecorder.finishFrameShow();
        }
    };
    IPlayer.IVideoStutterStatsListener videoStutterListener = new IPlayer.IVideoStutterStatsListener() {
        @Override
        public void onVideoStutterStats(IPlayer player, String errs) {
            String errorMessage = "   videoStutter =: " + errs;

            if (statsRecorder == null) {
                return;
            }
            if (getResolutionType() == 102) {
                statsRecorder.putVideoStutter("netdisk_origin_video_stutter", errs);
            } else if (getResolutionType() == 103) {
                statsRecorder.putVideoStutter("netdisk_smooth_video_stutter", errs);
            } else if (getResolutionType() == 111) {
                statsRecorder.putVideoStutter("netdisk_360_video_stutter", errs);
            } else if (getResolutionType() == 112) {
                statsRecorder.putVideoStutter("netdisk_480_video_stutter", errs);
            } else if (getResolutionType() == 113) {
                statsRecorder.putVideoStutter("netdisk_720_video_stutter", errs);
            } else if (getResolutionType() == 114) {
                statsRecorder.putVideoStutter("netdisk_1080_video_stutter", errs);
            }
            statsRecorder.reportVideoStutter();
            statsRecorder.finishVideoStutter();
        }
    };
    IPlayer.IPlayErrorStatsListener playErrorListener = new IPlayer.IPlayErrorStatsListener() {
        @Override
        public void onPlayErrorStats(IPlayer player, String errs) {
            String errorMessage = "   playError =: " + errs;

            if (statsRecorder == null) {
                return;
            }
            if (getResolutionType() == 102) {
                statsRecorder.putPlayError("netdisk_origin_play_error", errs);
            } else if (getResolutionType() == 103) {
                statsRecorder.putPlayError("netdisk_smooth_play_error", errs);
            } else if (getResolutionType() == 111) {
                statsRecorder.putPlayError("netdisk_360_play_error", errs);
            } else if (getResolutionType() == 112) {
                statsRecorder.putPlayError("netdisk_480_play_error", errs);
            } else if (getResolutionType() == 113) {
                statsRecorder.putPlayError("netdisk_720_play_error", errs);
            } else if (getResolutionType() == 114) {
                statsRecorder.putPlayError("netdisk_1080_play_error", errs);
            }
            statsRecorder.reportPlayError();
            statsRecorder.finishPlayError();
        }
    };
    IPlayer.IUserNumberStatsListener userNumberListener = new IPlayer.IUserNumberStatsListener() {
        @Override
        public void onUserNumberStats(IPlayer player, String errs) {
            String errorMessage = "   userNumber =: " + errs;

            if (statsRecorder == null) {
                return;
            }
            if (getResolutionType() == 102) {
                statsRecorder.putUserNumber("netdisk_origin_user_number", errs);
            } else if (getResolutionType() == 103) {
                statsRecorder.putUserNumber("netdisk_smooth_user_number", errs);
            } else if (getResolutionType() == 111) {
                statsRecorder.putUserNumber("netdisk_360_user_number", errs);
            } else if (getResolutionType() == 112) {
                statsRecorder.putUserNumber("netdisk_480_user_number", errs);
            } else if (getResolutionType() == 113) {
                statsRecorder.putUserNumber("netdisk_720_user_number", errs);
            } else if (getResolutionType() == 114) {
                statsRecorder.putUserNumber("netdisk_1080_user_number", errs);
            }
            statsRecorder.reportUserNumber();
            statsRecorder.finishUserNumber();
        }
    };

    /**
     * Returns 102, 103, 111 to 114, or any other value passed to init. Unmatched values make the
     * listeners skip the put step.
     */
    private int getResolutionType() {
        return resolutionType;
    }

    /**
     * 获取默认清晰度
     */
    public static int getDefaultResolutionType() {
        long definition = DeviceUtil.getPreferredResolution();

        if (definition == 360) {
            return 111;
        } else if (definition == 480) {
            return 112;
        } else if (definition == 720) {
            return 113;
        } else if (definition == 1080) {
            return 114;
        }
        // Any other preference, such as 0 or 540, falls back to 113, the same code as 720.
        return 113;
    }

    private void setResolutionType(int resolutionType) {
        this.resolutionType = resolutionType;
    }

    private VideoStatsCollector statsRecorder;

    public VideoStatsCollector getVideoStatsRecorder() {
        return statsRecorder;
    }

    /**
     * callback must be non-null. Its recorder replaces any recorder set earlier, and no
     * view-create timestamp is recorded here.
     */
    public void init(int resolutionType, IVastViewCallback callback) {
        setResolutionType(resolutionType);

        this.callback = callback;
        this.statsRecorder = callback.getVideoStatsRecorder();

    }

    /**
     * Set the resolution type through init first. Otherwise the -1 default matches no branch and
     * only the recorder reference is stored.
     */
    public void setVideoStatsRecorder(
            @NotNull VideoStatsCollector videoStatsRecorder) {

        this.statsRecorder = videoStatsRecorder;

        // Null is still checked despite the annotation, because Java callers are not bound by it.
        if (statsRecorder == null) {
            return;
        }
        if (getResolutionType() == 102) {
            // Each type writes its own timestamp key but the shared "vast_view_type" key. A later
            // call with another type overwrites the type but leaves the earlier timestamp.
            statsRecorder.putTimestamp("origin_vast_view_create", System.currentTimeMillis());
            statsRecorder.putValue("vast_view_type", String.valueOf(102));
        } else if (getResolutionType() == 103) {
            statsRecorder.putTimestamp("smooth_vast_view_create", System.currentTimeMillis());
            statsRecorder.putValue("vast_view_type", String.valueOf(103));
        } else if (getResolutionType() == 111) {
            statsRecorder.putTimestamp("360_vast_view_create", System.currentTimeMillis());
            statsRecorder.putValue("vast_view_type", String.valueOf(111));
        } else if (getResolutionType() == 112) {
            statsRecorder.putTimestamp("480_vast_view_create", System.currentTimeMillis());
            statsRecorder.putValue("vast_view_type", String.valueOf(112));
        } else if (getResolutionType() == 113) {
            statsRecorder.putTimestamp("720_vast_view_create", System.currentTimeMillis());
            statsRecorder.putValue("vast_view_type", String.valueOf(113));
        } else if (getResolutionType() == 114) {
            statsRecorder.putTimestamp("1080_vast_view_create", System.currentTimeMillis());
            statsRecorder.putValue("vast_view_type", String.valueOf(114));
        }
    }


}
