/*
 * Holds the list of sub-tasks with the task window's start and end times and serializes them into
 * a Parcel. A null group is written as a single 0 flag, while a present one is written as flag 1,
 * its size, then each TaskResponse in turn. The two times follow either way.
 */
package com.cyviren.compass.home.bonusbag.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * 任务列表
 *
 * @param group 任务列表
 * @param taskStartTime 任务开始时间
 * @param taskEndTime 任务结束时间
 */
data class TasksResult(
    @SerializedName("group") val group: List<TaskResponse>?,
    @SerializedName("task_start_time") val taskStartTime: Long = 0L,
    @SerializedName("task_end_time") val taskEndTime: Long = 0L
) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (group == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(group.size);
            for (task in group) {
                task.writeToParcel(parcel, flags)
            }
        }
        parcel.writeLong(taskStartTime)
        parcel.writeLong(taskEndTime)
    }

    companion object CREATOR : Parcelable.Creator<TasksResult> {
        override fun createFromParcel(parcel: Parcel): TasksResult {
            return TasksResult(
                if (parcel.readInt() == 0) {
                    // A 0 flag means no list was written, so no size or entries are read and group
                    // stays null, unlike an empty list, which is written as flag 1 and size 0.
                    null
                } else {
                    // The stored size bounds the loop; for example, a size of 3 reads exactly
                    // three TaskResponse records before the two times.
                    val size=parcel.readInt()
                    // 如果容量明确，提前申请容量更高效
                    val group = ArrayList<TaskResponse>(size)
                    for (index in 0 until size) {
                        group.add(TaskResponse.createFromParcel(parcel))
                    }
                    group
                },
                parcel.readLong(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<TasksResult?> {
            return arrayOfNulls(size)
        }
    }
}
