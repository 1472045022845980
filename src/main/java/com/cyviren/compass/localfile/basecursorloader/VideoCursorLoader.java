package com.cyviren.compass.localfile.basecursorloader;

import android.content.Context;
import android.provider.MediaStore;

/**
 * The video folders of the phone.
 */
public class VideoCursorLoader extends BucketCursorLoader {
    public VideoCursorLoader(Context context) {
        super(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }
}
