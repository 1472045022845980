/*
 * Mutable settings holder for creating a task: strings default to null, the size to 0, flags to
 * false.
 */
package com.telravo.library;

public class TaskCreateInfo {
    public String    createId      = null;
    public String   serverPath     = null;
    public String localPath     = null;
    public String extraInfo = null;
    public long fileSize    = 0;
    public boolean  isTs = false;
    public boolean  isShared = false;; // 是否分享下载
}
