/*
 * An empty interface that declares no members.
 */
package com.cyviren.compass.backup.network.model;

public interface AlbumBackupConfKey {
}
