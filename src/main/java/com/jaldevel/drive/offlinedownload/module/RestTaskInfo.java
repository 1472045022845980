/*
 * Models one offline download task as sent to or received from the server, with Gson mapping
 * snake_case JSON keys onto the fields. Code builds new tasks through the obtain factories, each
 * fixing type to one protocol code, or rebuilds them from a Parcel. The private constructor sets
 * status to TASK_INVALID (-1), so a task not yet filled by the server is distinct from statuses 0
 * to 9. Parceling writes the fields in one fixed sequence, with fileList nested in a Bundle, and
 * the Parcel constructor reads that same sequence back.
 */
package com.jaldevel.drive.offlinedownload.module;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 任务的基本信息
 */
public class RestTaskInfo implements Parcelable, Serializable {
    private static final String TAG = "RestTaskInfo";

    /**
     * 任务id
     */
    @SerializedName("task_id")
    public String taskId;

    public String callback;

    /**
     * 任务名，名字默认为空
     */
    @SerializedName("task_name")
    public String taskName;

    /**
     * 错误码
     */
    public int result;

    /**
     * 文件存放路径
     */
    @SerializedName("save_path")
    public String savePath;

    /**
     * 资源的链接，网络的资源链接，或是本地文件的链接
     */
    @SerializedName("source_url")
    public String sourceUrl;

    /**
     * 资源的链接，本地的资源链接
     */
    @SerializedName("source_path")
    public String sourcePath;

    /**
     * 任务类型，0：http/https 下载，1：FTP 下载，2：BT 下载，3：ed2k 下载，4：磁力链接下载
     */
    public int type;

    /**
     * 限速
     */
    @SerializedName("rate_limit")
    public int rateLimit;

    /**
     * 超时
     */
    public long timeout;

    /**
     * 任务状态,
     * 0：下载成功；
     * 1：下载进行中；
     * 2：系统错误；
     * 3：资源不存在；
     * 4：下载超时；
     * 5：资源存在但下载失败；
     * 6：存储空间不足；
     * 7：目标地址数据已存在；
     * 8：任务取消；
     * 9：任务已删除；
     */
    public int status;

    /**
     * 任务创建时间
     */
    @SerializedName("create_time")
    public long createTime;

    /**
     * 任务来源
     */
    @SerializedName("task_from")
    public int taskFrom;

    /**
     * 下载文件的文件 id
     */
    public long fsid;

    /**
     * 文件哈希 sha1字段
     */
    @SerializedName("file_sha1")
    public String sha1;

    /**
     * 任务对象的选择信息，选择下载的文件索引
     */
    @SerializedName("selected_idx")
    public String selectedIdx;

    /**
     * 下载结果的文件信息
     * 对应着 {@link RestTaskFileListInfo}
     */
    @SerializedName("file_list")
    public ArrayList<RestTaskFileListInfo> fileList;

    /**
     * 文件名，文件名默认为空
     */
    @SerializedName("file_name")
    public String fileName;

    /**
     * http 类型
     */
    @SerializedName("http_type")
    public int mimeType;

    /**
     * 文件大小
     */
    @SerializedName("file_size")
    public long fileSize;

    /**
     * 下载类型，2 表示 BT 任务
     */
    @SerializedName("od_type")
    public int odType;

    /**
     * 0：http/https 下载
     */
    public static RestTaskInfo obtainHttpRestTaskInfo() {
        // Each factory changes only type (0 http/https, 1 FTP, 2 BT, 3 ed2k, 4 magnet); all other
        // fields keep Java defaults apart from status, which the private constructor sets to -1.
        RestTaskInfo info = new RestTaskInfo();
        info.type = 0;
        return info;
    }

    /**
     * 1：FTP 下载
     */
    public static RestTaskInfo obtainFtpRestTaskInfo() {
        RestTaskInfo info = new RestTaskInfo();
        info.type = 1;
        return info;
    }

    /**
     * 2：BT 下载
     */
    public static RestTaskInfo obtainBTRestTaskInfo() {
        // This sets type, not odType, to 2; isBT accepts either field.
        RestTaskInfo info = new RestTaskInfo();
        info.type = 2;
        return info;
    }

    /**
     * 3：ed2k 下载
     */
    public static RestTaskInfo obtainEmuleRestTaskInfo() {
        RestTaskInfo info = new RestTaskInfo();
        info.type = 3;
        return info;
    }

    /**
     * 4：磁力链接下载
     */
    public static RestTaskInfo obtainMagnetRestTaskInfo() {
        RestTaskInfo info = new RestTaskInfo();
        info.type = 4;
        return info;
    }


    private RestTaskInfo() {
        // Gson also uses this no-arg constructor, so a JSON reply without a status key leaves
        // status at -1 instead of 0, which would read as a finished download.
        this.status = OfflineResourceEnum.TASK_INVALID.valueOf();
    }

    /**
     * 利用源构建成一个对象
     */
    public RestTaskInfo(Parcel source) {
        // Order must match writeToParcel exactly: seventeen plain fields, then the file-list
        // Bundle, then fileName, mimeType and fileSize. callback sits between timeout and status
        // on both sides, not after taskId as in the declarations, so new fields must follow
        // writeToParcel, not the declaration order.
        taskId = source.readString();
        taskName = source.readString();
        result = source.readInt();
        savePath = source.readString();
        sourceUrl = source.readString();
        sourcePath = source.readString();
        type = source.readInt();
        rateLimit = source.readInt();
        timeout = source.readLong();
        callback = source.readString();
        status = source.readInt();
        createTime = source.readLong();
        selectedIdx = source.readString();
        taskFrom = source.readInt();
        fsid = source.readLong();
        sha1 = source.readString();
        odType = source.readInt();
        Bundle bundle = source.readBundle();
        // The key is the simple class name of RestTaskFileListInfo on both sides; a null list
        // written under it reads back as null.
        fileList = (ArrayList<RestTaskFileListInfo>) bundle.getSerializable(RestTaskFileListInfo.class.getSimpleName());
        fileName = source.readString();
        mimeType = source.readInt();
        fileSize = source.readLong();
    }

    public static final Parcelable.Creator<RestTaskInfo> CREATOR = new Parcelable.Creator<RestTaskInfo>() {
        @Override
        public RestTaskInfo createFromParcel(Parcel source) {
            return new RestTaskInfo(source);
        }

        @Override
        public RestTaskInfo[] newArray(int size) {
            return new RestTaskInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeString(taskName);
        dest.writeInt(result);
        dest.writeString(savePath);
        dest.writeString(sourceUrl);
        dest.writeString(sourcePath);
        dest.writeInt(type);
        dest.writeInt(rateLimit);
        dest.writeLong(timeout);
        dest.writeString(callback);
        dest.writeInt(status);
        dest.writeLong(createTime);
        dest.writeString(selectedIdx);
        dest.writeInt(taskFrom);
        dest.writeLong(fsid);
        dest.writeString(sha1);
        dest.writeInt(odType);
        Bundle bundle = new Bundle();
        // putSerializable accepts the list because ArrayList and RestTaskFileListInfo are
        // Serializable; the whole list travels as one value.
        bundle.putSerializable(RestTaskFileListInfo.class.getSimpleName(), fileList);
        dest.writeBundle(bundle);
        dest.writeString(fileName);
        dest.writeInt(mimeType);
        dest.writeLong(fileSize);
    }

    @Override
    public String toString() {
        // Prints only part of the task; selectedIdx, fsid, odType, fileList, fileName, mimeType
        // and fileSize are left out.
        return "TAG:" + TAG
                + ", " + "task_id:" + taskId
                + "," + "task_name:" + taskName
                + "," + "result:" + result
                + "," + "save_path:" + savePath
                + "," + "source_url:" + sourceUrl
                + "," + "source_path:" + sourcePath
                + "," + "type:" + type
                + "," + "rate_limit:" + rateLimit
                + "," + "timeout:" + timeout
                + "," + "callback:" + callback
                + "," + "status:" + status
                + "," + "create_time:" + createTime
                + "," + "taskFrom:" + taskFrom
                + "," + "sha1:" + sha1;
    }

    /**
     * @return true 表示是 BT 任务
     */
    public boolean isBT() {
        // Example: a task parsed with od_type 2 and type 0 returns true, and so does one from
        // obtainBTRestTaskInfo whose odType is still 0; type 4 with odType 0 returns false.
        return 2 == odType || 2 == type;
    }
}
