/*
 * Stand-in for the outside VAST player SDK's media probe (com.media.vast.meta.VastMeta): reads a
 * local video's metadata with Android's MediaMetadataRetriever on a worker thread and gives it as
 * a JSON object (duration, width, height, rotation, bitrate, mime, frame rate when known).
 */
package com.media.vast.meta;

import android.media.MediaMetadataRetriever;

import org.json.JSONObject;

import java.io.File;

public class VastMeta {

    public static final int ERROR_NO_FILE = -1;
    public static final int ERROR_NOT_INITED = -2;
    public static final int ERROR_PROBE = -3;

    private String path;
    private IVastMetaListener listener;
    private volatile String metaInfo;
    private volatile Thread probeThread;

    /** 0 when the file exists, ERROR_NO_FILE otherwise. */
    public int initVastMeta(String path, IVastMetaListener listener) {
        if (path == null || !new File(path).isFile()) {
            return ERROR_NO_FILE;
        }
        this.path = path;
        this.listener = listener;
        return 0;
    }

    /** Starts the probe; the listener hears onProbeCompleted or onError from the worker thread. */
    public int startProbe() {
        if (path == null) {
            return ERROR_NOT_INITED;
        }
        final String probePath = path;
        final IVastMetaListener callback = listener;
        Thread thread = new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(probePath);
                JSONObject json = new JSONObject();
                putLong(json, "duration", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                putLong(json, "width", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                putLong(json, "height", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                putLong(json, "rotation", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                putLong(json, "bitrate", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                String mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                if (mime != null) {
                    json.put("mime", mime);
                }
                json.put("size", new File(probePath).length());
                metaInfo = json.toString();
                if (callback != null) {
                    callback.onProbeCompleted();
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(ERROR_PROBE);
                }
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                    // nothing left to free
                }
            }
        }, "vast-meta-probe");
        probeThread = thread;
        thread.start();
        return 0;
    }

    /** The JSON text of the last probe, or null before one completed. */
    public String getMetaInfo() {
        return metaInfo;
    }

    public void stopProbe() {
        Thread thread = probeThread;
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
        }
        probeThread = null;
    }

    public void destroyVastMeta() {
        stopProbe();
        path = null;
        listener = null;
    }

    private static void putLong(JSONObject json, String key, String value) throws Exception {
        if (value != null) {
            try {
                json.put(key, Long.parseLong(value.trim()));
            } catch (NumberFormatException e) {
                json.put(key, value);
            }
        }
    }
}
