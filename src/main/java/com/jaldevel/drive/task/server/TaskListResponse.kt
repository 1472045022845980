/*
 * Holds the task groups and the newbie task list returned by the task API, and lets them pass
 * between components as a Parcelable. writeToParcel writes each list as a presence flag, then its
 * size, then every TaskInfo, and ends with the success flag.
 * TaskListResponseCreator.readFromParcel reads the same fields in the same order, so the two
 * methods must always change together.
 */
package com.jaldevel.drive.task.server

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.task.model.TaskInfo
import com.google.gson.annotations.SerializedName

/**
 * 服务器返回的任务列表
 */
data class TaskListResponse(
    @SerializedName("group") val taskList: List<TaskInfo>?,
    @SerializedName("newbie_compress_tasks") val newbieTaskList: List<TaskInfo>?,
    var isSuccess: Boolean = true
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null list is written as flag 0 with no size, so it comes back as null, while an empty
        // list is written as 1 followed by 0.
        if (taskList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(taskList.size)
            for (info in taskList) {
                info.writeToParcel(dest, flags)
            }
        }
        if (newbieTaskList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(newbieTaskList.size)
            for (info in newbieTaskList) {
                info.writeToParcel(dest, flags)
            }
        }
        // isSuccess travels last as 1 or 0 and is read back with any nonzero value meaning true.
        dest.writeInt(if (isSuccess) 1 else 0)
    }

    class TaskListResponseCreator : Parcelable.Creator<TaskListResponse> {
        override fun newArray(size: Int): Array<TaskListResponse?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(source: Parcel): TaskListResponse {
            return readFromParcel(source)
        }

        fun readFromParcel(source: Parcel): TaskListResponse {
            var taskList: MutableList<TaskInfo>? = null
            // Reading the flag before the size mirrors writeToParcel, and reading out of order
            // would misalign every later field.
            if (source.readInt() != 0) {
                val size = source.readInt()
                taskList = ArrayList(size)
                for (index in 0 until size) {
                    // Each element is rebuilt by TaskInfo.CREATOR, which has to consume exactly
                    // what TaskInfo.writeToParcel wrote, or the next list and the flag are
                    // misread.
                    taskList.add(TaskInfo.CREATOR.createFromParcel(source))
                }
            }
            var newbieTaskList: MutableList<TaskInfo>? = null
            if (source.readInt() != 0) {
                val size = source.readInt()
                newbieTaskList = ArrayList(size)
                for (index in 0 until size) {
                    newbieTaskList.add(TaskInfo.CREATOR.createFromParcel(source))
                }
            }
            val success = source.readInt() != 0
            return TaskListResponse(taskList, newbieTaskList, success)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TaskListResponse> = TaskListResponseCreator()
    }
}
