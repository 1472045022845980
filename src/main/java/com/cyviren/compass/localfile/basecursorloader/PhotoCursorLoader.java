package com.cyviren.compass.localfile.basecursorloader;

import android.content.Context;
import android.provider.MediaStore;

/**
 * The photo folders of the phone.
 */
public class PhotoCursorLoader extends BucketCursorLoader {
    public PhotoCursorLoader(Context context) {
        super(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }
}
