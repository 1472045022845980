package com.cyviren.compass.base.imageloader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cyviren.compass.BaseApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The thumbnails that the system's media store keeps for local photos and videos. A file is
 * looked up by a key (the MD5 of its path) that getImageMd5/getVideoMd5 hand out; the thumbnail
 * path is null when the store has none, or its file is gone.
 */
public final class ThumbnailCache {

    private static final ThumbnailCache INSTANCE = new ThumbnailCache();

    private final Map<String, String> pathsByKey = new ConcurrentHashMap<>();

    private ThumbnailCache() {
    }

    public static ThumbnailCache getInstance() {
        return INSTANCE;
    }

    public String getImageMd5(String localPath) {
        return keyOf(localPath);
    }

    public String getVideoMd5(String localPath) {
        return keyOf(localPath);
    }

    @SuppressWarnings("deprecation")
    public String getImageThumbnailPath(String key) {
        return findThumbnail(key, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Images.Thumbnails.IMAGE_ID);
    }

    @SuppressWarnings("deprecation")
    public String getVideoThumbnailPath(String key) {
        return findThumbnail(key, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Video.Thumbnails.VIDEO_ID);
    }

    private String keyOf(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(localPath.getBytes(StandardCharsets.UTF_8));
            StringBuilder key = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                key.append(String.format("%02x", b & 0xff));
            }
            pathsByKey.put(key.toString(), localPath);
            return key.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private String findThumbnail(String key, Uri mediaUri, Uri thumbnailUri, String idColumn) {
        String localPath = key == null ? null : pathsByKey.get(key);
        if (localPath == null) {
            return null;
        }
        ContentResolver resolver = BaseApplication.getInstance().getContentResolver();
        long mediaId = -1;
        try (Cursor cursor = resolver.query(mediaUri, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{localPath}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                mediaId = cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            return null;
        }
        if (mediaId < 0) {
            return null;
        }
        try (Cursor cursor = resolver.query(thumbnailUri, new String[]{MediaStore.MediaColumns.DATA},
                idColumn + "=?", new String[]{String.valueOf(mediaId)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String thumbnail = cursor.getString(0);
                return !TextUtils.isEmpty(thumbnail) && new File(thumbnail).exists() ? thumbnail : null;
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }
}
