package com.jaldevel.drive.db.playrecord.contract;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import com.jaldevel.drive.db.BaseContract;

/**
 * Uris and projection of video_recorder_fileinfo, the last play position and subtitle choice of
 * each video, served by VideoRecorderProvider under video_recorder/video_filename/&lt;name&gt;.
 */
public class VideoContract implements BaseContract {

    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY).buildUpon()
            .appendPath("video_recorder").build();

    public interface VideoRecorderQuery {
        /** Column order is read by index: 1 name, 2 position, 3..10 the subtitle fields. */
        String[] PROJECTION = {BaseColumns._ID, "video_name", "video_position", "video_subtitle_id",
                "video_subtitle_filepath", "video_subtitle_name", "video_subtitle_displayname",
                "video_subtitle_adjust", "video_subtitle_loacl_filepath", "video_md5",
                "video_subtitle_callback"};
    }

    public static class VideoContractFileinfo implements BaseColumns {

        /** The record of one video of a user; the name is kept as a single encoded segment. */
        public static Uri getVideoUri(String ndus, String videoName) {
            return BASE_URI.buildUpon().appendPath("video_filename").appendPath(Uri.encode(videoName))
                    .appendQueryParameter("ndus", Uri.encode(ndus)).build();
        }

        /** The video name that {@link #getVideoUri} put in the uri. */
        public static String getVideoName(Uri uri) {
            return Uri.decode(uri.getPathSegments().get(2));
        }

        public static Uri buildUri(long rowId) {
            return ContentUris.withAppendedId(BASE_URI, rowId);
        }
    }
}
