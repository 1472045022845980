/*
 * Single-method mapper from a local media path to its remote target path.
 */
package com.cyviren.compass.backup;

/**
 * 从机身照片路径获取网盘目标路径的帮助类。
 **/
public interface IMediaPathHelper {

    String toRemotePath(String localPath);
}
