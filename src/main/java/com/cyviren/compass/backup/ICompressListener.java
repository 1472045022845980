package com.cyviren.compass.backup;

/**
 * 文件压缩监听接口
 */
public interface ICompressListener {
}
