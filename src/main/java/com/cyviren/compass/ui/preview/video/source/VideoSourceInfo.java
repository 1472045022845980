/*
 * A plain holder for the inputs of a play list. It has public fields for each source form (cloud
 * files, URIs, cursor, or a single dlink and fsId), a start position and a count.
 */
package com.cyviren.compass.ui.preview.video.source;

import android.database.Cursor;
import android.net.Uri;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;

import java.util.List;

public class VideoSourceInfo {
    public int sourceType = 0;
    public List<CloudFile> cloudFiles;
    public int position = 0;
    public int count = 0;
    public List<Uri> uris;
    public String dlink;
    public String title;
    public String fsId;
    public Cursor cursor;
    public boolean isFromCache = false;
    public String albumId;
}
