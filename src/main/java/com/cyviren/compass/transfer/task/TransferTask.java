package com.cyviren.compass.transfer.task;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.cyviren.compass.transfer.transmitter.Transmitter;
import com.cyviren.compass.transfer.transmitter.p2p.OnP2PTaskListener;
import com.cyviren.compass.transfer.transmitter.p2p.P2PTaskInfo;

/**
 * One upload or download task: the fields of its row in the task tables (id, type, state, local
 * file, remote url, sizes) and the transmitter that moves its data. Subclasses build the
 * transmitter and say what starting, cancelling and failing do.
 */
public abstract class TransferTask {

    /** The task's row id. */
    public int taskId;

    /** 0 for an upload, 1 for a download. */
    public int taskType;

    /** The state column: 100 waiting, 104 running, 105 paused, 106 failed, 110 finished. */
    public int status;

    public String transmitterType;

    public RFile localFile;

    public String remoteUrl;

    public long fileSize;

    public long offsetSize;

    public int priority;

    public long date;

    public int extraInfoNum;

    public String p2pFgid;

    public boolean isP2pFailed;

    /** P2P stays off for this task when set; below p2pMinSize bytes only p2pAllowed lets it on. */
    protected boolean p2pDisabled;

    protected long p2pMinSize;

    protected boolean p2pAllowed;

    protected Transmitter transmitter;

    protected TransferTask(RFile localFile, String remoteUrl) {
        this.localFile = localFile;
        this.remoteUrl = remoteUrl;
        this.date = System.currentTimeMillis();
    }

    /** A task restored from its row; columns that the query didn't select keep their defaults. */
    protected TransferTask(Cursor cursor) {
        taskId = getInt(cursor, "_id", 0);
        taskType = getInt(cursor, "type", 0);
        status = getInt(cursor, "state", 0);
        priority = getInt(cursor, "priority", 0);
        extraInfoNum = getInt(cursor, "extra_info_num", 0);
        isP2pFailed = getInt(cursor, "is_p2p_failed", 0) == 1;
        fileSize = getLong(cursor, "size");
        offsetSize = getLong(cursor, "offset_size");
        date = getLong(cursor, "date");
        transmitterType = getString(cursor, "transmitter_type");
        remoteUrl = getString(cursor, "remote_url");
        p2pFgid = getString(cursor, "p2p_fgid");
        localFile = RFileFactoryKt.toRFile(getString(cursor, "local_url"));
    }

    private static int getInt(Cursor cursor, String column, int fallback) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? fallback : cursor.getInt(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0L : cursor.getLong(index);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    /** The columns of this task's row in its tasks table. */
    public android.content.ContentValues toValues() {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("local_url", getLocalUrl());
        values.put("remote_url", remoteUrl);
        values.put("type", taskType);
        values.put("state", status);
        values.put("size", fileSize);
        values.put("offset_size", offsetSize);
        values.put("priority", priority);
        values.put("date", date);
        values.put("transmitter_type", transmitterType);
        return values;
    }

    /** The local file as the uri string that the task rows store. */
    public String getLocalUrl() {
        return localFile == null ? null : localFile.getUriString();
    }

    /** The local file's path, or its uri string where it has no path (a content uri). */
    public String getLocalPath() {
        if (localFile == null) {
            return null;
        }
        String path = localFile.path();
        return path != null ? path : localFile.getUriString();
    }

    public Uri getLocalUri() {
        return localFile == null ? null : localFile.toUri();
    }

    public String getRemotePath() {
        return remoteUrl;
    }

    public void setTransmitterType(String transmitterType) {
        this.transmitterType = transmitterType;
    }

    public void start(ContentResolver resolver, P2PTaskInfo p2pTaskInfo, OnP2PTaskListener listener) {
        onStart(resolver, p2pTaskInfo, listener);
    }

    public void cancel() {
        onCancel();
    }

    public void fail(boolean restartable) {
        onFailed(restartable);
    }

    protected abstract Transmitter createTransmitter(ContentResolver resolver, P2PTaskInfo p2pTaskInfo,
            OnP2PTaskListener listener);

    protected abstract void onStart(ContentResolver resolver, P2PTaskInfo p2pTaskInfo, OnP2PTaskListener listener);

    protected abstract void onCancel();

    protected abstract void onFailed(boolean restartable);
}
