/*
 * Stand-in for the outside VAST player SDK's view (com.media.vast.VastView), which no registry
 * serves. It plays files, content descriptors and http(s)/HLS urls with AndroidX Media3 (ExoPlayer)
 * and reports to the SDK's listener types. What only the SDK's own engine does (P2P, its download
 * cache, hardware/software decoder choice, subtitle tracks fetched by the SDK, server-side stats
 * such as user numbers) is kept as settings and not performed.
 */
package com.media.vast;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VastView extends FrameLayout implements IPlayer {

    private final List<Object> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExoPlayer player;
    private SurfaceView surfaceView;

    private String filePath;
    private String onlineUrl;
    private boolean customHls;
    private String userAgent;
    private final Map<String, String> headers = new HashMap<>();
    private ISettingConstant.MediaSourceEnum mediaSource = ISettingConstant.MediaSourceEnum.NETDISK_SOURCE;
    private ISettingConstant.DecodeMode decodeMode = ISettingConstant.DecodeMode.DECODE_SW;
    private ISettingConstant.LogLevel logLevel = ISettingConstant.LogLevel.LT_ERROR;
    private boolean autoPlay = true;
    private int playLoop;
    private boolean playErrorStats;
    private boolean frameShowStats;
    private boolean stutterStats;
    private boolean outSyncStats;
    private boolean subtitleEnabled;
    private String subtitleUrl;
    private String selectedSubtitle = "";
    private String cacheRootPath;
    private String cacheKey;
    private final Map<String, String> p2pParams = new HashMap<>();

    private IAudioFocusChangeListener audioFocusChangeListener;
    private AudioManager.OnAudioFocusChangeListener systemFocusListener;

    private boolean prepared;
    private boolean paused;
    private boolean buffering;
    private long startTimeMs;
    private long bufferStartMs;
    private int loops;
    /** Counts the loads, so that a playlist read for an earlier one is not played. */
    private int loads;

    public VastView(Context context) {
        super(context);
    }

    public VastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VastView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** Creates the player and its surface; further calls keep the one already made. */
    public void initPlayer() {
        if (player != null) {
            return;
        }
        surfaceView = new SurfaceView(getContext());
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        player = new ExoPlayer.Builder(getContext()).setLooper(Looper.getMainLooper()).build();
        player.setVideoSurfaceView(surfaceView);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                onStateChanged(state);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                onPlaybackError(error);
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                for (IVideoSizeChangedListener l : of(IVideoSizeChangedListener.class)) {
                    l.onVideoSizeChanged(VastView.this, videoSize.width, videoSize.height);
                }
            }

            @Override
            public void onRenderedFirstFrame() {
                for (IRenderingStartListener l : of(IRenderingStartListener.class)) {
                    l.onVideoRenderingStart(VastView.this);
                }
                if (frameShowStats) {
                    JSONObject json = new JSONObject();
                    put(json, "first_frame_ms", System.currentTimeMillis() - startTimeMs);
                    for (IFrameShowStatsListener l : of(IFrameShowStatsListener.class)) {
                        l.onFrameShowStats(VastView.this, json.toString());
                    }
                }
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition,
                                                Player.PositionInfo newPosition, int reason) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                    for (ISeekCompleteListener l : of(ISeekCompleteListener.class)) {
                        l.onSeekComplete(VastView.this);
                    }
                } else if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                    loops++;
                    for (IPlayNextLoopListener l : of(IPlayNextLoopListener.class)) {
                        l.onPlayNextLoop(VastView.this, loops);
                    }
                }
            }
        });
    }

    public void setLogLevel(ISettingConstant.LogLevel level) {
        logLevel = level;
    }

    /** Adds a listener of any of IPlayer's listener types; a null or repeated one is ignored. */
    public void addListener(Object listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    public void setAudioFocusChangeListener(IAudioFocusChangeListener listener) {
        audioFocusChangeListener = listener;
    }

    public void removeAudioFocusChangeListener() {
        abandonAudioFocus();
        audioFocusChangeListener = null;
    }

    public void setFilePath(String path) {
        filePath = path;
    }

    /** Plays an open descriptor through its /proc/self/fd path. */
    public void setFileFd(int fd) {
        filePath = "/proc/self/fd/" + fd;
    }

    /** The online url, played when no file path is set. */
    public void setOnlineUrl(String url) {
        onlineUrl = url;
    }

    public void setEnableCustomHls(boolean enable) {
        customHls = enable;
    }

    public void setUserAgent(String agent) {
        userAgent = agent;
    }

    /**
     * Header lines "Name: value" separated by CR/LF; a text without a colon is sent as the Cookie
     * header.
     */
    public void setCustomHttpHeader(String header) {
        headers.clear();
        if (TextUtils.isEmpty(header)) {
            return;
        }
        for (String line : header.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            } else if (!line.trim().isEmpty()) {
                headers.put("Cookie", line.trim());
            }
        }
    }

    public void setMediaSource(ISettingConstant.MediaSourceEnum source) {
        mediaSource = source;
    }

    public void setDecodeMode(ISettingConstant.DecodeMode mode) {
        decodeMode = mode;
    }

    public void setAutoPlay(boolean auto) {
        autoPlay = auto;
    }

    /** A negative count loops for ever, 0 plays once. */
    public void setPlayLoop(int count) {
        playLoop = count;
        if (player != null) {
            player.setRepeatMode(count != 0 ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        }
    }

    public void setPlayErrorEnable(boolean enable) {
        playErrorStats = enable;
    }

    public void setFrameShowStatsEnable(boolean enable) {
        frameShowStats = enable;
    }

    public void setVideoStutterStatsEnable(boolean enable) {
        stutterStats = enable;
    }

    public void setOutSyncEnable(boolean enable) {
        outSyncStats = enable;
    }

    public void setPaninsideSubtitleOption(boolean enable, String url) {
        subtitleEnabled = enable;
        subtitleUrl = url;
    }

    /**
     * type 0 turns subtitles off, 1 selects the text track whose label (or language) is that
     * title.
     */
    public void changeSubtitle(int type, String title) {
        selectedSubtitle = type == 0 || title == null ? "" : title;
        if (player == null) {
            return;
        }
        TrackSelectionParameters.Builder params = player.getTrackSelectionParameters().buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, selectedSubtitle.isEmpty());
        if (!selectedSubtitle.isEmpty()) {
            for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
                if (group.getType() != C.TRACK_TYPE_TEXT) {
                    continue;
                }
                for (int i = 0; i < group.length; i++) {
                    if (selectedSubtitle.equals(trackTitle(group.getTrackFormat(i)))) {
                        params.setOverrideForType(new TrackSelectionOverride(group.getMediaTrackGroup(), i));
                    }
                }
            }
        }
        player.setTrackSelectionParameters(params.build());
    }

    /**
     * The text tracks of the current media as a JSON array of {"title", "language"}; null when it
     * has none.
     */
    public String getInsideSubtitleList() {
        if (player == null) {
            return null;
        }
        JSONArray list = new JSONArray();
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            if (group.getType() != C.TRACK_TYPE_TEXT) {
                continue;
            }
            for (int i = 0; i < group.length; i++) {
                Format format = group.getTrackFormat(i);
                JSONObject item = new JSONObject();
                put(item, "title", trackTitle(format));
                put(item, "language", format.language == null ? "" : format.language);
                list.put(item);
            }
        }
        return list.length() == 0 ? null : list.toString();
    }

    private static String trackTitle(Format format) {
        if (format.label != null) {
            return format.label;
        }
        return format.language != null ? format.language : String.valueOf(format.id);
    }

    public void setPlayCachePath(String rootPath, String key) {
        cacheRootPath = rootPath;
        cacheKey = key;
    }

    public void setP2pCommonParam(String ip, String serverPath, String fsId, int webType,
                                  String url, String backupUrl) {
        p2pParams.put("ip", ip);
        p2pParams.put("server_path", serverPath);
        p2pParams.put("fs_id", fsId);
        p2pParams.put("web_type", String.valueOf(webType));
        p2pParams.put("url", url);
        p2pParams.put("backup_url", backupUrl);
    }

    public void setP2pSmoothParam(String quality, String md5) {
        p2pParams.put("quality", quality);
        p2pParams.put("md5", md5);
    }

    /** Loads the source set last and plays it when auto play is on; -1 when there is none. */
    public int start() {
        initPlayer();
        String source = !TextUtils.isEmpty(filePath) ? filePath : onlineUrl;
        if (TextUtils.isEmpty(source)) {
            return -1;
        }
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(true)
                .setDefaultRequestProperties(headers);
        if (userAgent != null) {
            http.setUserAgent(userAgent);
        }
        DefaultMediaSourceFactory sources = new DefaultMediaSourceFactory(
                new DefaultDataSource.Factory(getContext(), http));
        MediaItem.Builder item = new MediaItem.Builder().setUri(toUri(source));
        boolean hls = customHls || source.contains(".m3u8");
        if (hls && hasHls()) {
            item.setMimeType(MimeTypes.APPLICATION_M3U8);
        }
        prepared = false;
        paused = !autoPlay;
        loops = 0;
        startTimeMs = System.currentTimeMillis();
        player.setRepeatMode(playLoop != 0 ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        final int load = ++loads;
        if (hls && !hasHls() && source.startsWith("http")) {
            // Without the HLS module a playlist is read here and its media segments are played in
            // order as plain streams; an answer that is no playlist is played as it is.
            new Thread(() -> {
                List<MediaSource> segments = new ArrayList<>();
                IOException failed = null;
                try {
                    for (String segment : readPlaylist(source)) {
                        segments.add(sources.createMediaSource(MediaItem.fromUri(segment)));
                    }
                } catch (IOException e) {
                    failed = e;
                }
                final IOException error = failed;
                mainHandler.post(() -> {
                    if (player == null || load != loads) {
                        return;
                    }
                    if (error != null) {
                        onPlaybackError(new PlaybackException(error.getMessage(), error,
                                PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED));
                        return;
                    }
                    prepare(segments.isEmpty()
                            ? java.util.Collections.singletonList(sources.createMediaSource(item.build())) : segments);
                });
            }, "vast-playlist").start();
            return 0;
        }
        prepare(java.util.Collections.singletonList(sources.createMediaSource(item.build())));
        return 0;
    }

    private void prepare(List<MediaSource> media) {
        player.setMediaSources(media);
        player.setPlayWhenReady(autoPlay);
        player.prepare();
        if (autoPlay) {
            requestAudioFocus();
        }
    }

    /** The media segments' urls of an HLS media playlist; empty when the answer is no playlist. */
    private List<String> readPlaylist(String source) throws IOException {
        java.net.URL url = new java.net.URL(source);
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) url.openConnection();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        List<String> segments = new ArrayList<>();
        try (java.io.BufferedReader in = new java.io.BufferedReader(
                new java.io.InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            String line = in.readLine();
            if (line == null || !line.trim().startsWith("#EXTM3U")) {
                return segments;
            }
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    segments.add(new java.net.URL(url, line).toString());
                }
            }
        } finally {
            connection.disconnect();
        }
        return segments;
    }

    public int play() {
        if (player == null) {
            return -1;
        }
        paused = false;
        requestAudioFocus();
        player.play();
        return 0;
    }

    public int pause() {
        if (player == null) {
            return -1;
        }
        paused = true;
        player.pause();
        return 0;
    }

    public int stop() {
        if (player == null) {
            return -1;
        }
        loads++;
        player.stop();
        player.clearMediaItems();
        prepared = false;
        paused = false;
        abandonAudioFocus();
        return 0;
    }

    public void seekTo(long positionMs) {
        if (player != null) {
            player.seekTo(Math.max(0, positionMs));
        }
    }

    public void seekTo(int positionMs) {
        seekTo((long) positionMs);
    }

    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != Player.STATE_IDLE
                && player.getPlaybackState() != Player.STATE_ENDED;
    }

    public boolean isPaused() {
        return player != null && paused && player.getPlaybackState() != Player.STATE_IDLE;
    }

    /** Milliseconds. */
    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    /** Milliseconds; 0 while unknown. */
    public long getDuration() {
        if (player == null) {
            return 0;
        }
        long duration = player.getDuration();
        return duration < 0 ? 0 : duration;
    }

    /**
     * Sets the playback speed and reports it to the speed listeners (status 0, speed times 100);
     * false for a rate that is not positive.
     */
    public boolean setPlayRate(float rate) {
        boolean ok = rate > 0 && player != null;
        if (ok) {
            player.setPlaybackParameters(new PlaybackParameters(rate));
        }
        for (IPlaySpeedStatsListener l : of(IPlaySpeedStatsListener.class)) {
            l.onPlaySpeedStats(this, ok ? 0 : -1, Math.round(rate * 100), ok ? "ok" : "failed");
        }
        return ok;
    }

    public void destroyPlayer() {
        abandonAudioFocus();
        if (player != null) {
            player.release();
            player = null;
        }
        if (surfaceView != null) {
            removeView(surfaceView);
            surfaceView = null;
        }
        prepared = false;
        paused = false;
    }

    private void onStateChanged(int state) {
        if (state == Player.STATE_READY) {
            if (!prepared) {
                prepared = true;
                for (IPreparedListener l : of(IPreparedListener.class)) {
                    l.onPrepared(this);
                }
            }
            endBuffering();
        } else if (state == Player.STATE_BUFFERING) {
            if (!buffering) {
                buffering = true;
                bufferStartMs = System.currentTimeMillis();
                for (IBufferingStatusListener l : of(IBufferingStatusListener.class)) {
                    l.onBufferingStatus(this, 0, 0);
                }
            }
        } else if (state == Player.STATE_ENDED) {
            endBuffering();
            abandonAudioFocus();
            for (ICompletionListener l : of(ICompletionListener.class)) {
                l.onCompletion(this);
            }
        }
    }

    private void endBuffering() {
        if (!buffering) {
            return;
        }
        buffering = false;
        for (IBufferingStatusListener l : of(IBufferingStatusListener.class)) {
            l.onBufferingStatus(this, 1, 0);
        }
        if (player != null) {
            int percent = player.getBufferedPercentage();
            for (IBufferingUpdateListener l : of(IBufferingUpdateListener.class)) {
                l.onBufferingUpdate(this, (int) player.getBufferedPosition(), percent);
            }
        }
        if (stutterStats && prepared) {
            JSONObject json = new JSONObject();
            put(json, "stutter_ms", System.currentTimeMillis() - bufferStartMs);
            put(json, "position_ms", getCurrentPosition());
            for (IVideoStutterStatsListener l : of(IVideoStutterStatsListener.class)) {
                l.onVideoStutterStats(this, json.toString());
            }
        }
    }

    private void onPlaybackError(PlaybackException error) {
        buffering = false;
        if (playErrorStats) {
            JSONObject json = new JSONObject();
            put(json, "error_code", error.errorCode);
            put(json, "error_name", error.getErrorCodeName());
            put(json, "message", String.valueOf(error.getMessage()));
            for (IPlayErrorStatsListener l : of(IPlayErrorStatsListener.class)) {
                l.onPlayErrorStats(this, json.toString());
            }
        }
        for (IErrorListener l : of(IErrorListener.class)) {
            l.onError(this, error.errorCode, 0);
        }
    }

    private void requestAudioFocus() {
        if (audioFocusChangeListener == null || systemFocusListener != null) {
            return;
        }
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        final IAudioFocusChangeListener target = audioFocusChangeListener;
        systemFocusListener = focusChange -> mainHandler.post(() -> target.onAudioFocusChange(focusChange));
        am.requestAudioFocus(systemFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus() {
        if (systemFocusListener == null) {
            return;
        }
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.abandonAudioFocus(systemFocusListener);
        }
        systemFocusListener = null;
    }

    private static boolean hasHls() {
        try {
            Class.forName("androidx.media3.exoplayer.hls.HlsMediaSource$Factory");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static Uri toUri(String source) {
        return source.startsWith("/") ? Uri.fromFile(new java.io.File(source)) : Uri.parse(source);
    }

    private <T> List<T> of(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Object l : new ArrayList<>(listeners)) {
            if (type.isInstance(l)) {
                out.add(type.cast(l));
            }
        }
        return out;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // keys are fixed and values are plain, so this does not happen
        }
    }
}
