/*
 * Buffers playback statistics in insertion-ordered string maps, one per category. add methods fill
 * the maps; each report method turns one map into a JSON object and hands it to StatsUploader
 * under its own category key; clear methods empty the maps. Reporting never clears a map, and the
 * frame-show and user-number reports go out at most once per instance. A collector built with
 * false tags every report with an extra_info object.
 */
package com.cyviren.compass.preview.video.stats;

import com.jaldevel.drive.kernel.util.JsonUtils;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class VideoStatsCollector {

    /**
     * Set after the first frame-show upload, and nothing shown resets it, so later reportFrameShow
     * calls on this instance do nothing.
     */
    private boolean frameShowReported = false;
    /**
     * Same once-only guard as frameShowReported, for reportUserNumber.
     */
    private boolean userNumberReported = false;
    /**
     * Only addExtraInfo reads this: when false, every report carries extra_info with key_from_type
     * share_resource.
     */
    private boolean enabled = true;
    /**
     * Values are longs stored as text. It is written by plain put, so a repeated key keeps only
     * its latest time. It is sent inside both the frame-show and the update-url reports.
     */
    private final LinkedHashMap clientTimeInfo = new LinkedHashMap<String, String>();
    private final LinkedHashMap bufferFrameInfo = new LinkedHashMap<String, String>();
    private final LinkedHashMap stutterInfo = new LinkedHashMap<String, String>();
    private final LinkedHashMap playErrorInfo = new LinkedHashMap<String, String>();
    private final LinkedHashMap bdCacheErrorInfo = new LinkedHashMap<String, String>();
    private final LinkedHashMap userNumberInfo = new LinkedHashMap<String, String>();
    private final LinkedHashMap outSyncInfo = new LinkedHashMap<String, String>();
    private final LinkedHashMap seekInfo = new LinkedHashMap<String, String>();
    private final LinkedHashMap summaryInfo = new LinkedHashMap<String, String>();
    /**
     * Like serverPathInfo and transcodingInfo, filled by plain put, so duplicate keys overwrite.
     * The other maps go through putUnique and keep every entry.
     */
    private final LinkedHashMap updateUrlInfo = new LinkedHashMap<String, String>();
    private final LinkedHashMap serverPathInfo = new LinkedHashMap<String, String>();
    /**
     * Never reported alone; reportSummaryInfo merges it into each summary's transcoding_info
     * object.
     */
    private final LinkedHashMap transcodingInfo = new LinkedHashMap<String, String>();


    public VideoStatsCollector(boolean videoSrcLocal) {
        enabled = videoSrcLocal;
    }

    // Appends "_<n>" suffixes to the key until it no longer collides with an existing entry
    private void putUnique(LinkedHashMap map, String key, String value) {
        int i = 1;
        while (map.containsKey(key)) {
            // Suffixes chain rather than replace: with "a" and "a_1" present, key "a" becomes
            // "a_1" (taken), then "a_1_2", which is stored.
            key = key + "_" + i;
            i++;
        }
        map.put(key, value);
    }

    /**
     * Does nothing when enabled is true or the object is null; a failure while parsing or adding
     * is printed and swallowed, so the report still goes out without the tag.
     */
    private void addExtraInfo(JsonObject object) {
        try {
            if (!enabled) {
                if (object == null) return;
                String json = "{\"key_from_type\":\"share_resource\"}";
                object.add("extra_info", JsonUtils.toJsonObject(json));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each summary value must be JSON object text. If it holds a transcoding_info object and
     * transcodingInfo is not empty, every transcoding entry is written into it as a string
     * property, overwriting same-named ones. A summary without that object, or one whose merge
     * throws, is still added unchanged.
     */
    public void reportSummaryInfo() {
        if (summaryInfo.size() == 0) {
            return;
        }
        JsonObject jsonObject = new JsonObject();
        for (Object o : summaryInfo.entrySet()) {
            Map.Entry<String, String> entry = (Map.Entry) o;
            final String value = entry.getValue();
            final JsonObject summaryInfoJsonObj = JsonUtils.toJsonObject(value);
            try {
                final JsonObject transcodingInfoJsonObject = summaryInfoJsonObj.getAsJsonObject("transcoding_info");
                if (transcodingInfoJsonObject != null && transcodingInfo.size() > 0) {
                    for (Object o1 : transcodingInfo.entrySet()) {
                        Map.Entry<String, String> transcodingInfoItem = (Map.Entry) o1;
                        transcodingInfoJsonObject.addProperty(transcodingInfoItem.getKey(), transcodingInfoItem.getValue());
                    }
                    summaryInfoJsonObj.add("transcoding_info", transcodingInfoJsonObject);
                }
            } catch (Exception e) {
            }
            jsonObject.add(entry.getKey(), summaryInfoJsonObj);
        }
        addExtraInfo(jsonObject);
        final String toServerStr = jsonObject.toString();
        String logStr = "summary info log is :" + toServerStr;
        new StatsUploader().upload("vast_player_summary_info", toServerStr);
    }

    /**
     * Sends nothing unless updateUrlInfo has entries, even when client times exist. Client times
     * go under client_time only if any were recorded, and update entries go as flat strings under
     * other_info.
     */
    public void reportUpdateUrlInfo() {
        if (updateUrlInfo.size() == 0) {
            return;
        }
        JsonObject jsonObject = new JsonObject();
        if (clientTimeInfo.size() > 0) {
            JsonObject clientTimeObj = new JsonObject();
            for (Object o : clientTimeInfo.entrySet()) {
                Map.Entry<String, String> clientTimeItem = (Map.Entry) o;
                clientTimeObj.addProperty(clientTimeItem.getKey(), clientTimeItem.getValue());
            }
            jsonObject.add("client_time", clientTimeObj);
        }

        JsonObject otherObj = new JsonObject();
        for (Object o2 : updateUrlInfo.entrySet()) {
            Map.Entry<String, String> updateUrlItem = (Map.Entry) o2;
            otherObj.addProperty(updateUrlItem.getKey(), updateUrlItem.getValue());
        }
        jsonObject.add("other_info", otherObj);

        addExtraInfo(jsonObject);
        final String toServerStr = jsonObject.toString();
        String logStr = "mUpdateUrlInfo info log is :" + toServerStr;
        new StatsUploader().upload("vast_player_update_url_info", toServerStr);
    }

    /**
     * Goes out at most once per instance. An entry whose value fails to parse is skipped alone and
     * the rest are still sent. The flag is set after the upload call, and that call always gets a
     * non-empty JSON string.
     */
    public void reportUserNumber() {
        if (userNumberInfo.size() == 0) {
            return;
        }
        if (userNumberReported) {
            return;
        }
        JsonObject jsonObject = new JsonObject();
        for (Object o : userNumberInfo.entrySet()) {
            Map.Entry<String, String> userNumberItem = (Map.Entry) o;
            try {
                JsonObject jsonObj = JsonUtils.toJsonObject(userNumberItem.getValue());
                jsonObject.add(userNumberItem.getKey(), jsonObj);
            } catch (Exception e) {
            }
        }
        addExtraInfo(jsonObject);
        final String toServerStr = jsonObject.toString();
        String logStr = "user number log is :" + toServerStr;
        new StatsUploader().upload("vast_player_user_number", toServerStr);
        userNumberReported = true;
    }

    /**
     * The whole build and upload sits in one try, so any exception drops the entire stutter report
     * silently, unlike reportUserNumber, which loses only the failing entry.
     */
    public void reportVideoStutter() {
        if (stutterInfo.size() == 0) {
            return;
        }
        try {
            JsonObject jsonObject = new JsonObject();
            for (Object o : stutterInfo.entrySet()) {
                Map.Entry<String, String> videoStutterItem = (Map.Entry) o;
                JsonObject jsonObj = JsonUtils.toJsonObject(videoStutterItem.getValue());
                jsonObject.add(videoStutterItem.getKey(), jsonObj);
            }
            addExtraInfo(jsonObject);
            final String toServerStr = jsonObject.toString();
            String logStr = "video stutter log is :" + toServerStr;
            new StatsUploader().upload("vast_player_video_stutter", toServerStr);
        } catch (Exception e) {
        }
    }

    public void addVideoStutter(String key, String value) {
        putUnique(stutterInfo, key, value);
    }

    /**
     * Stores the long as decimal text, e.g. 1500 becomes "1500"; a later call with the same key
     * replaces the earlier time.
     */
    public void addClientTime(String key, long value) {
        clientTimeInfo.put(key, String.valueOf(value));
    }

    /** The name the player panel calls addClientTime by. */
    public void recordTime(String key, long value) {
        addClientTime(key, value);
    }

    /**
     * Follows the pattern shared by the other per-map reports: every value is parsed as JSON
     * object text and nested under its key, with no try around the parse.
     */
    public void reportBdCacheError() {
        if (bdCacheErrorInfo.size() == 0) {
            return;
        }
        JsonObject jsonObject = new JsonObject();
        for (Object o : bdCacheErrorInfo.entrySet()) {
            Map.Entry<String, String> bdCacheErrorItem = (Map.Entry) o;
            JsonObject jsonObj = JsonUtils.toJsonObject(bdCacheErrorItem.getValue());
            jsonObject.add(bdCacheErrorItem.getKey(), jsonObj);
        }
        addExtraInfo(jsonObject);
        final String toServerStr = jsonObject.toString();
        String logStr = "bd cache error log is :" + toServerStr;
        new StatsUploader().upload("vast_player_ba_cache_error", toServerStr);
    }

    /**
     * Runs when either client times or buffer frames exist, once per instance. Client times are
     * nested under client_time, while each buffer-frame entry sits at the top level under its own
     * key.
     */
    public void reportFrameShow() {
        if (clientTimeInfo.size() == 0 && bufferFrameInfo.size() == 0) {
            return;
        }
        if (frameShowReported) {
            return;
        }
        JsonObject jsonObject = new JsonObject();
        if (clientTimeInfo.size() > 0) {
            JsonObject clientTimeObj = new JsonObject();
            for (Object o : clientTimeInfo.entrySet()) {
                Map.Entry<String, String> clientTimeItem = (Map.Entry) o;
                clientTimeObj.addProperty(clientTimeItem.getKey(), clientTimeItem.getValue());
            }
            jsonObject.add("client_time", clientTimeObj);
        }

        if (bufferFrameInfo.size() > 0) {
            for (Object o2 : bufferFrameInfo.entrySet()) {
                Map.Entry<String, String> bufferFrameItem = (Map.Entry) o2;
                JsonObject jsonObj = JsonUtils.toJsonObject(bufferFrameItem.getValue());
                jsonObject.add(bufferFrameItem.getKey(), jsonObj);
            }
        }
        addExtraInfo(jsonObject);
        final String toServerStr = jsonObject.toString();
        String logStr = "frame show log is :" + toServerStr;
        new StatsUploader().upload("vast_player_frame_show", toServerStr);
        frameShowReported = true;
    }


    /**
     * Reports leave their maps intact, so these clear methods are the only way to drop entries;
     * reporting twice without clearing sends the same data again.
     */
    public void clearBdCacheError() {
        bdCacheErrorInfo.clear();
    }

    public void clearBufferFrame() {
        bufferFrameInfo.clear();
    }

    public void clearTranscodingInfo() {
        transcodingInfo.clear();
    }


    /**
     * Covers both entries built by addVideoErrorInfo and raw values from addPlayErrorInfo, since
     * both land in playErrorInfo.
     */
    public void reportPlayError() {
        if (playErrorInfo.size() == 0) {
            return;
        }
        JsonObject jsonObject = new JsonObject();
        for (Object o : playErrorInfo.entrySet()) {
            Map.Entry<String, String> playErrorItem = (Map.Entry) o;
            JsonObject jsonObj = JsonUtils.toJsonObject(playErrorItem.getValue());
            jsonObject.add(playErrorItem.getKey(), jsonObj);
        }
        addExtraInfo(jsonObject);
        final String toServerStr = jsonObject.toString();
        String logStr = "play error log is :" + toServerStr;
        new StatsUploader().upload("vast_player_play_error", toServerStr);
    }


    public void clearOutSync() {
        outSyncInfo.clear();
    }

    public void clearPlayError() {
        playErrorInfo.clear();
    }

    public void clearSeekInfo() {
        seekInfo.clear();
    }

    public void clearServerPathInfo() {
        serverPathInfo.clear();
    }

    public void reportOutSync() {
        if (outSyncInfo.size() == 0) {
            return;
        }
        JsonObject jsonObject = new JsonObject();
        for (Object o : outSyncInfo.entrySet()) {
            Map.Entry<String, String> outSyncItem = (Map.Entry) o;
            JsonObject jsonObj = JsonUtils.toJsonObject(outSyncItem.getValue());
            jsonObject.add(outSyncItem.getKey(), jsonObj);
        }
        addExtraInfo(jsonObject);
        final String toServerStr = jsonObject.toString();
        String logStr = "out sync log is :" + toServerStr;
        new StatsUploader().upload("vast_player_out_sync", toServerStr);
    }

    public void clearSummaryInfo() {
        summaryInfo.clear();
    }

    public void clearUpdateUrlInfo() {
        updateUrlInfo.clear();
    }

    public void clearUserNumber() {
        userNumberInfo.clear();
    }

    public void clearVideoStutter() {
        stutterInfo.clear();
    }

    public void addBdCacheError(String key, String value) {
        putUnique(bdCacheErrorInfo, key, value);
    }

    public void addBufferFrame(String key, String value) {
        putUnique(bufferFrameInfo, key, value);
    }

    /**
     * Builds a play-error record from parts, then stores it as text. With mbox false, path "p" and
     * svid "s", video_source is "/api/streaming?p__s"; with mbox true it starts
     * "/mbox/msg/streaming?".
     */
    public void addVideoErrorInfo(String key, boolean mbox, String innerServerPath, String svid, int innerErrorCode) {
        JsonObject videoInfo = new JsonObject();
        JsonObject errorInfo = new JsonObject();

        // video_info
        if (mbox) {
            videoInfo.addProperty("video_source", "/mbox/msg/streaming?" + innerServerPath + "__" + svid);
        } else {
            videoInfo.addProperty("video_source", "/api/streaming?" + innerServerPath + "__" + svid);
        }

        videoInfo.addProperty("media_source", "801");
        videoInfo.addProperty("is_online", "1");

        // error_info
        errorInfo.addProperty("error_code", innerErrorCode > 0 ? 0 - innerErrorCode : innerErrorCode);
        errorInfo.addProperty("location", -1);

        final JsonObject jsonObject = new JsonObject();
        jsonObject.add("video_info", videoInfo);
        jsonObject.add("error_info", errorInfo);
        final String toServerStr = jsonObject.toString();
        // Stored as a string and parsed back into JSON only when reportPlayError runs.
        putUnique(playErrorInfo, key, toServerStr);
    }


    /**
     * Plain put, so a repeated key keeps its last value; these values only reach the server
     * through reportSummaryInfo.
     */
    public void addTranscodingInfo(String key, String val) {
        transcodingInfo.put(key, val);
    }

    public void addOutSync(String key, String value) {
        putUnique(outSyncInfo, key, value);
    }

    public void addPlayErrorInfo(String key, String value) {
        putUnique(playErrorInfo, key, value);
    }


    public void addSeekInfo(String key, String value) {
        putUnique(seekInfo, key, value);
    }

    public void reportSeekInfo() {
        if (seekInfo.size() == 0) {
            return;
        }
        JsonObject jsonObject = new JsonObject();
        for (Object o : seekInfo.entrySet()) {
            Map.Entry<String, String> seekItem = (Map.Entry) o;
            JsonObject jsonObj = JsonUtils.toJsonObject(seekItem.getValue());
            jsonObject.add(seekItem.getKey(), jsonObj);
        }
        addExtraInfo(jsonObject);
        final String toServerStr = jsonObject.toString();
        String logStr = "seek info log is :" + toServerStr;
        new StatsUploader().upload("vast_player_seek_info", toServerStr);
    }

    /**
     * Unlike the JSON-parsing reports, each value is sent as a flat string property, so values
     * need not be JSON.
     */
    public void reportServerPathInfo() {
        if (serverPathInfo.size() == 0) {
            return;
        }
        JsonObject jsonObject = new JsonObject();
        for (Object o : serverPathInfo.entrySet()) {
            Map.Entry<String, String> serverPathItem = (Map.Entry) o;
            jsonObject.addProperty(serverPathItem.getKey(), serverPathItem.getValue());
        }
        addExtraInfo(jsonObject);
        final String toServerStr = jsonObject.toString();
        String logStr = "mServerPathInfo info log is :" + toServerStr;
        new StatsUploader().upload("vast_player_server_path_info", toServerStr);
    }

    /**
     * Plain put, so a repeated key overwrites rather than gaining a suffix.
     */
    public void addServerPathInfo(String key, String value) {
        serverPathInfo.put(key, value);
    }

    /**
     * The value must be JSON object text; a transcoding_info object inside it receives
     * transcodingInfo at report time.
     */
    public void addSummaryInfo(String key, String value) {
        putUnique(summaryInfo, key, value);
    }

    /**
     * Plain put, so each key holds only its latest value in the other_info object.
     */
    public void addUpdateUrlInfo(String key, String value) {
        updateUrlInfo.put(key, value);
    }

    /**
     * Values must be JSON object text; reportUserNumber skips any that fail to parse.
     */
    public void addUserNumber(String key, String value) {
        putUnique(userNumberInfo, key, value);
    }

}
