/*
 * Plain holder for an upload's path, total size and uploaded size.
 */
package com.cyviren.compass.transfer.task;

public class UploadInfo {

    public String path;

    public long totalSize;

    public long uploadedSize;
}
