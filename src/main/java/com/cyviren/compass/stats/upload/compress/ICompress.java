/*
 * Declares one call that takes a path and returns compressed bytes.
 */
package com.cyviren.compass.stats.upload.compress;

/**
 * compress, 有些数据需要做压缩
 *
 */
public interface ICompress {
    byte[] compress(String path);
}
