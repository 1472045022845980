/*
 * Single-method helper that turns a path into its display form.
 */
package com.jaldevel.drive.backup;

public interface IMediaPathHelper {
    
    /**
     * 转化成友好显示路径
     */
    String toDisplayPath(String path);
}
