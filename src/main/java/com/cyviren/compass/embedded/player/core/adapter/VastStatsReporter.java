/*
 * Collects playback statistics from the media player and passes them to a VideoStatsCollector. The
 * player calls the eight listener fields. Each listener picks a key from the current resolution
 * code, adds the text it got under that key, then reports and clears that kind of entry. Call init
 * first: it fixes the code and takes the recorder from the view callback. Until then the recorder
 * is null and every listener returns at once. setVideoStatsRecorder can swap the recorder later
 * and also stamps when the view was created. getDefaultResolutionType turns the device's preferred
 * resolution into one of the codes the listeners recognise.
 */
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
    private boolean enabled = true;
    /**
     * Starts at -1, which matches none of the codes the listeners test, so before init sets a real
     * code no entry is added, though report and clear still run.
     */
    private Integer resolutionType = -1;
    /**
     * Used only in init, to fetch the recorder, which is read from it once at that point.
     */
    private IVastViewCallback callback;

    /**
     * Seek data goes under a key that depends on the code. For example, code 113 adds the text
     * under "netdisk_720_seek_info", and code 102 under "netdisk_origin_seek_info".
     */
    IPlayer.ISeekInfoStatsListener seekInfoListener = new IPlayer.ISeekInfoStatsListener() {
        @Override
        public void onSeekInfoStats(IPlayer player, String info) {
            // The recorder is null until init or setVideoStatsRecorder supplies one, and seek data
            // that arrives before then is dropped.
            if (statsRecorder == null) {
                return;
            }
            if (getResolutionType() == 102) {
                statsRecorder.addSeekInfo("netdisk_origin_seek_info", info);
            } else if (getResolutionType() == 103) {
                statsRecorder.addSeekInfo("netdisk_smooth_seek_info", info);
            } else if (getResolutionType() == 111) {
                statsRecorder.addSeekInfo("netdisk_360_seek_info", info);
            } else if (getResolutionType() == 112) {
                statsRecorder.addSeekInfo("netdisk_480_seek_info", info);
            } else if (getResolutionType() == 113) {
                statsRecorder.addSeekInfo("netdisk_720_seek_info", info);
            } else if (getResolutionType() == 114) {
                statsRecorder.addSeekInfo("netdisk_1080_seek_info", info);
            }
            // These two calls run on every callback that gets past the null check, including one
            // whose code matched no branch, so nothing was added. The entry is reported first and
            // cleared after.
            statsRecorder.reportSeekInfo();
            statsRecorder.clearSeekInfo();
        }
    };
    /**
     * Works the same way as the seek listener, with keys ending in _summary_info. For example,
     * code 111 uses "netdisk_360_summary_info".
     */
    IPlayer.ISummaryInfoStatsListener summaryInfoListener = new IPlayer.ISummaryInfoStatsListener() {
        @Override
        public void onSummaryInfoStats(IPlayer player, String info) {
            if (statsRecorder == null) {
                return;
            }
            if (getResolutionType() == 102) {
                statsRecorder.addSummaryInfo("netdisk_origin_summary_info", info);
            } else if (getResolutionType() == 103) {
                statsRecorder.addSummaryInfo("netdisk_smooth_summary_info", info);
            } else if (getResolutionType() == 111) {
                statsRecorder.addSummaryInfo("netdisk_360_summary_info", info);
            } else if (getResolutionType() == 112) {
                statsRecorder.addSummaryInfo("netdisk_480_summary_info", info);
            } else if (getResolutionType() == 113) {
                statsRecorder.addSummaryInfo("netdisk_720_summary_info", info);
            } else if (getResolutionType() == 114) {
                statsRecorder.addSummaryInfo("netdisk_1080_summary_info", info);
            }
            statsRecorder.reportSummaryInfo();
            statsRecorder.clearSummaryInfo();
        }
    };
    /**
     * Works the same way, for out-of-sync data under keys ending in _out_sync.
     */
    IPlayer.IOutSyncStatsListener outSyncListener = new IPlayer.IOutSyncStatsListener() {
        @Override
        public void onOutSyncStats(IPlayer player, String info) {
            if (statsRecorder == null) {
                return;
            }
            if (getResolutionType() == 102) {
                statsRecorder.addOutSync("netdisk_origin_out_sync", info);
            } else if (getResolutionType() == 103) {
                statsRecorder.addOutSync("netdisk_smooth_out_sync", info);
            } else if (getResolutionType() == 111) {
                statsRecorder.addOutSync("netdisk_360_out_sync", info);
            } else if (getResolutionType() == 112) {
                statsRecorder.addOutSync("netdisk_480_out_sync", info);
            } else if (getResolutionType() == 113) {
                statsRecorder.addOutSync("netdisk_720_out_sync", info);
            } else if (getResolutionType() == 114) {
                statsRecorder.addOutSync("netdisk_1080_out_sync", info);
            }
            statsRecorder.reportOutSync();
            statsRecorder.clearOutSync();
        }
    };
    /**
     * Cache error text goes under keys ending in _bd_cache_error. The local message string is
     * built before the null check and used nowhere else.
     */
    IPlayer.IBdcacheStatusStatsListener bdCacheStatusListener = new IPlayer.IBdcacheStatusStatsListener() {
        @Override
        public void onBdcacheStatusStats(IPlayer player, String errs) {
            String errorMessage = "   bd cache Error =: " + errs;

            if (statsRecorder == null) {
                return;
            }
            if (getResolutionType() == 102) {
                statsRecorder.addBdCacheError("netdisk_origin_bd_cache_error", errs);
            } else if (getResolutionType() == 103) {
                statsRecorder.addBdCacheError("netdisk_smooth_bd_cache_error", errs);
            } else if (getResolutionType() == 111) {
                statsRecorder.addBdCacheError("netdisk_360_bd_cache_error", errs);
            } else if (getResolutionType() == 112) {
                statsRecorder.addBdCacheError("netdisk_480_bd_cache_error", errs);
            } else if (getResolutionType() == 113) {
                statsRecorder.addBdCacheError("netdisk_720_bd_cache_error", errs);
            } else if (getResolutionType() == 114) {
                statsRecorder.addBdCacheError("netdisk_1080_bd_cache_error", errs);
            }
            statsRecorder.reportBdCacheError();
            statsRecorder.clearBdCacheError();
        }
    };
    /**
     * Keys end in _frame_show, but the entry is added and cleared through the buffer-frame methods
     * and reported through reportFrameShow.
     */
    IPlayer.IFrameShowStatsListener frameShowListener = new IPlayer.IFrameShowStatsListener() {
        @Override
        public void onFrameShowStats(IPlayer player, String errs) {
            String errorMessage = "   frameShow =: " + errs;

            if (statsRecorder == null) {
                return;
            }
            if (getResolutionType() == 102) {
                statsRecorder.addBufferFrame("netdisk_origin_frame_show", errs);
            } else if (getResolutionType() == 103) {
                statsRecorder.addBufferFrame("netdisk_smooth_frame_show", errs);
            } else if (getResolutionType() == 111) {
                statsRecorder.addBufferFrame("netdisk_360_frame_show", errs);
            } else if (getResolutionType() == 112) {
                statsRecorder.addBufferFrame("netdisk_480_frame_show", errs);
            } else if (getResolutionType() == 113) {
                statsRecorder.addBufferFrame("netdisk_720_frame_show", errs);
            } else if (getResolutionType() == 114) {
                statsRecorder.addBufferFrame("netdisk_1080_frame_show", errs);
            }
            statsRecorder.reportFrameShow();
            statsRecorder.clearBufferFrame();
        }
    };
    /**
     * Works the same way, for stutter data under keys ending in _video_stutter.
     */
    IPlayer.IVideoStutterStatsListener videoStutterListener = new IPlayer.IVideoStutterStatsListener() {
        @Override
        public void onVideoStutterStats(IPlayer player, String errs) {
            String errorMessage = "   videoStutter =: " + errs;

            if (statsRecorder == null) {
                return;
            }
            if (getResolutionType() == 102) {
                statsRecorder.addVideoStutter("netdisk_origin_video_stutter", errs);
            } else if (getResolutionType() == 103) {
                statsRecorder.addVideoStutter("netdisk_smooth_video_stutter", errs);
            } else if (getResolutionType() == 111) {
                statsRecorder.addVideoStutter("netdisk_360_video_stutter", errs);
            } else if (getResolutionType() == 112) {
                statsRecorder.addVideoStutter("netdisk_480_video_stutter", errs);
            } else if (getResolutionType() == 113) {
                statsRecorder.addVideoStutter("netdisk_720_video_stutter", errs);
            } else if (getResolutionType() == 114) {
                statsRecorder.addVideoStutter("netdisk_1080_video_stutter", errs);
            }
            statsRecorder.reportVideoStutter();
            statsRecorder.clearVideoStutter();
        }
    };
    /**
     * Works the same way, for playback errors under keys ending in _play_error.
     */
    IPlayer.IPlayErrorStatsListener playErrorListener = new IPlayer.IPlayErrorStatsListener() {
        @Override
        public void onPlayErrorStats(IPlayer player, String errs) {
            String errorMessage = "   playError =: " + errs;

            if (statsRecorder == null) {
                return;
            }
            if (getResolutionType() == 102) {
                statsRecorder.addPlayErrorInfo("netdisk_origin_play_error", errs);
            } else if (getResolutionType() == 103) {
                statsRecorder.addPlayErrorInfo("netdisk_smooth_play_error", errs);
            } else if (getResolutionType() == 111) {
                statsRecorder.addPlayErrorInfo("netdisk_360_play_error", errs);
            } else if (getResolutionType() == 112) {
                statsRecorder.addPlayErrorInfo("netdisk_480_play_error", errs);
            } else if (getResolutionType() == 113) {
                statsRecorder.addPlayErrorInfo("netdisk_720_play_error", errs);
            } else if (getResolutionType() == 114) {
                statsRecorder.addPlayErrorInfo("netdisk_1080_play_error", errs);
            }
            statsRecorder.reportPlayError();
            statsRecorder.clearPlayError();
        }
    };
    /**
     * Works the same way, for user counts under keys ending in _user_number.
     */
    IPlayer.IUserNumberStatsListener userNumberListener = new IPlayer.IUserNumberStatsListener() {
        @Override
        public void onUserNumberStats(IPlayer player, String errs) {
            String errorMessage = "   userNumber =: " + errs;

            if (statsRecorder == null) {
                return;
            }
            if (getResolutionType() == 102) {
                statsRecorder.addUserNumber("netdisk_origin_user_number", errs);
            } else if (getResolutionType() == 103) {
                statsRecorder.addUserNumber("netdisk_smooth_user_number", errs);
            } else if (getResolutionType() == 111) {
                statsRecorder.addUserNumber("netdisk_360_user_number", errs);
            } else if (getResolutionType() == 112) {
                statsRecorder.addUserNumber("netdisk_480_user_number", errs);
            } else if (getResolutionType() == 113) {
                statsRecorder.addUserNumber("netdisk_720_user_number", errs);
            } else if (getResolutionType() == 114) {
                statsRecorder.addUserNumber("netdisk_1080_user_number", errs);
            }
            statsRecorder.reportUserNumber();
            statsRecorder.clearUserNumber();
        }
    };

    /**
     * Unboxes the Integer field. It cannot be null here, since it starts at -1 and is set only
     * from an int.
     */
    private int getResolutionType() {
        return resolutionType;
    }

    /**
     * 获取默认清晰度
     */
    public static int getDefaultResolutionType() {
        // Maps the device's preferred resolution to a code. For example, 480 gives 112 and 1080
        // gives 114.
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
        // Any other value, such as 540, falls back to 113, the same code as 720. Codes 102 and 103
        // never come from this method.
        return 113;
    }

    private void setResolutionType(int resolutionType) {
        this.resolutionType = resolutionType;
    }

    /**
     * Shared by every listener and by setVideoStatsRecorder. The listeners read the current value
     * each time they fire, so swapping it redirects all later stats.
     */
    private VideoStatsCollector statsRecorder;

    public VideoStatsCollector getVideoStatsRecorder() {
        return statsRecorder;
    }

    /**
     * Sets the code that picks every key and takes the recorder from the callback, which must not
     * be null or this throws NullPointerException. Unlike setVideoStatsRecorder, it records no
     * creation time.
     */
    public void init(int resolutionType, IVastViewCallback callback) {
        setResolutionType(resolutionType);

        this.callback = callback;
        this.statsRecorder = callback.getVideoStatsRecorder();

    }

    /**
     * Replaces the recorder. For a known code it also stores the current time under a
     * resolution-specific *_vast_view_create key and stores the code as text under vast_view_type.
     * For example, code 114 stores a time under "1080_vast_view_create" and "114" under
     * vast_view_type. With the starting code of -1 only the field changes, so call init first.
     */
    public void setVideoStatsRecorder(
            @NotNull VideoStatsCollector videoStatsRecorder) {

        this.statsRecorder = videoStatsRecorder;

        // A null argument leaves the field null and records nothing, and every listener then drops
        // its data until a recorder is set again.
        if (statsRecorder == null) {
            return;
        }
        if (getResolutionType() == 102) {
            statsRecorder.addClientTime("origin_vast_view_create", System.currentTimeMillis());
            statsRecorder.addUpdateUrlInfo("vast_view_type", String.valueOf(102));
        } else if (getResolutionType() == 103) {
            statsRecorder.addClientTime("smooth_vast_view_create", System.currentTimeMillis());
            statsRecorder.addUpdateUrlInfo("vast_view_type", String.valueOf(103));
        } else if (getResolutionType() == 111) {
            statsRecorder.addClientTime("360_vast_view_create", System.currentTimeMillis());
            statsRecorder.addUpdateUrlInfo("vast_view_type", String.valueOf(111));
        } else if (getResolutionType() == 112) {
            statsRecorder.addClientTime("480_vast_view_create", System.currentTimeMillis());
            statsRecorder.addUpdateUrlInfo("vast_view_type", String.valueOf(112));
        } else if (getResolutionType() == 113) {
            statsRecorder.addClientTime("720_vast_view_create", System.currentTimeMillis());
            statsRecorder.addUpdateUrlInfo("vast_view_type", String.valueOf(113));
        } else if (getResolutionType() == 114) {
            statsRecorder.addClientTime("1080_vast_view_create", System.currentTimeMillis());
            statsRecorder.addUpdateUrlInfo("vast_view_type", String.valueOf(114));
        }
    }


}
