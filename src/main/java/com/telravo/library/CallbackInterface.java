package com.telravo.library;

/**
 * What the P2P kernel reports back, as CallbackParser reads its messages: universal tasks are
 * named by their long task id, P2P tasks by their fgid, and each outcome comes with an ErrorCode.
 * onError gets only a message.
 */
public interface CallbackInterface {

    void onTaskDelete(long taskId, ErrorCode error);
    void onTaskInfo(long taskId, ResourceNameTables info, ErrorCode error);
    void onGetParameter(ErrorCode error, Key key, String value);
    void onTaskCreate(String createId, long taskId, ErrorCode error);
    void onP2pDelete(String fgid, ErrorCode error);
    void onP2pTaskInfo(String fgid, P2pTaskInfo info, ErrorCode error);
    void onGetPlayM3u8Path(String createId, String playPath, ErrorCode error);
    void onTaskDeleteTaskAndFiles(long taskId, ErrorCode error);
    void onP2pDeleteTaskAndFiles(String fgid, ErrorCode error);
    void onTaskStart(long taskId, ErrorCode error);
    void onP2pStart(String fgid, ErrorCode error);
    void onTaskStop(long taskId, ErrorCode error);
    void onP2pStop(String fgid, ErrorCode error);
    void onTaskPause(long taskId, ErrorCode error);
    void onP2pPause(String fgid, ErrorCode error);
    void onP2pCreate(String fgid, ErrorCode error);
    void onError(String errorMessage);
}
