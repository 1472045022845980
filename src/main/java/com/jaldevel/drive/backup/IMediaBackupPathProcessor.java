/*
 * Contract for a media backup source: its content URI and partition key, how its paths are listed
 * and resolved, and how a path is matched against a key.
 */
package com.jaldevel.drive.backup;

import android.net.Uri;

import com.jaldevel.drive.albumbackup.ContentAuthority;

import java.util.ArrayList;

public interface IMediaBackupPathProcessor {
    
    /**
     * 返回要备份的源路径URI
     */
    Uri getUri();
    
    /**
     * 备份的分区key
     */
    String getPathKey();
    
    String resolvePath(String path, IMediaPathHelper helper);

    ArrayList<String> listPaths(ContentAuthority authority);
    
    boolean isPathMatched(String path, String mime, String pathKey);
}
