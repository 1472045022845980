/*
 * Holds one task's progress as the server reports it: status, total and downloaded bytes, create,
 * start and finish times, name, save path, source URL, file list and file id, mapped by Gson from
 * snake_case keys. Instances arrive as values of the progress map in QueryRestTaskProgressResponse
 * and are Serializable so that map can travel inside a Bundle. They can also be parceled on their
 * own. The parcel holds result, status, the two sizes, the three times, taskName, savePath and
 * fileList, in that order.
 */
package com.jaldevel.drive.offlinedownload.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 任务的进度信息
 */
public class RestTaskProgressInfo implements Parcelable, Serializable {
    private static final String TAG = "RestTaskProgressInfo";

    /**
     * 错误码
     */
    public int result;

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
     * 开始下载的时间
     */
    @SerializedName("start_time")
    public long startTime;

    /**
     * 完成时间
     */
    @SerializedName("finish_time")
    public long finishTime;

    /**
     * 任务总大小
     */
    @SerializedName("file_size")
    public long fileSize;

    /**
     * 已经下载的大小
     */
    @SerializedName("finished_size")
    public long finishedSize;

    /**
     * 任务名
     */
    @SerializedName("task_name")
    public String taskName;

    /**
     * 文件保存路径
     */
    @SerializedName("save_path")
    public String savePath;

    /**
     * 资源的链接，网络的资源链接，或是本地文件的链接
     */
    @SerializedName("source_url")
    public String sourceUrl;

    /**
     * 下载结果的文件信息
     * 对应着 {@link RestTaskFileListInfo}
     */
    @SerializedName("file_list")
    public ArrayList<RestTaskFileListInfo> fileList;

    /**
     * 下载文件的文件 id
     */
    public long fsid;


    public RestTaskProgressInfo() {
    }

    /**
     * 利用源构建成一个对象
     */
    public RestTaskProgressInfo(Parcel source) {
        // Read order mirrors writeToParcel, which puts the sizes before the times even though the
        // fields are declared the other way round; a new field must go at the same position on
        // both sides.
        result = source.readInt();
        status = source.readInt();
        fileSize = source.readLong();
        // finishedSize against fileSize gives the progress; for example, 512 of 2048 bytes is a
        // quarter done, though nothing here computes that ratio.
        finishedSize = source.readLong();
        createTime = source.readLong();
        startTime = source.readLong();
        finishTime = source.readLong();
        taskName = source.readString();
        savePath = source.readString();
        // readArrayList rebuilds each element through RestTaskFileListInfo's CREATOR, finding the
        // class with this class's loader; a null list written by writeList reads back as null.
        fileList = source.readArrayList(RestTaskProgressInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<RestTaskProgressInfo> CREATOR = new Parcelable.Creator<RestTaskProgressInfo>() {
        @Override
        public RestTaskProgressInfo createFromParcel(Parcel source) {
            return new RestTaskProgressInfo(source);
        }

        @Override
        public RestTaskProgressInfo[] newArray(int size) {
            return new RestTaskProgressInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(result);
        dest.writeInt(status);
        dest.writeLong(fileSize);
        dest.writeLong(finishedSize);
        dest.writeLong(createTime);
        dest.writeLong(startTime);
        dest.writeLong(finishTime);
        dest.writeString(taskName);
        dest.writeString(savePath);
        // writeList sends each element through its own writeToParcel, because RestTaskFileListInfo
        // is Parcelable.
        dest.writeList(fileList);
    }

    @Override
    public String toString() {
        // Prints scalar fields only; fileList and fsid are left out.
        return "TAG:" + TAG
                + ", " + "result:" + result
                + "," + "status:" + status
                + "," + "file_size:" + fileSize
                + "," + "finished_size:" + finishedSize
                + "," + "create_time:" + createTime
                + "," + "start_time:" + startTime
                + "," + "finish_time:" + finishTime
                + "," + "taskName:" + taskName
                + "," + "savePath:" + savePath;
    }

}
