/*
 * Queries a media type's backup state: local and remote differences per namespace, backed-up paths
 * per type, and marking MD5s as synced.
 */
package com.cyviren.compass.backup;

import com.cyviren.compass.albumbackup.LocalDiffResult;

import java.util.ArrayList;
import java.util.List;

public interface IMediaBackupQuery {
    LocalDiffResult queryLocalDiff(String namespace);

    ArrayList<String> queryBackedUpPaths(String type);

    LocalDiffResult queryRemoteDiff(String namespace);

    void markSynced(List<String> remoteMd5);
}
