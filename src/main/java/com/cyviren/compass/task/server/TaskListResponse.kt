/*
 * Carries the server's task groups and newbie tasks so they can be passed as a Parcel.
 * writeToParcel and ParcelCreator.createFromParcel must agree on one fixed layout: for each list a
 * presence flag, then its size and each TaskInfo, and finally isSuccess as an int.
 */
package com.cyviren.compass.task.server

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.cyviren.compass.task.model.TaskInfo

data class TaskListResponse(
    @SerializedName("group")
    val taskList: List<TaskInfo>?,
    @SerializedName("newbie_compress_tasks")
    val newbieTaskList: List<TaskInfo>?,
    var isSuccess: Boolean = true
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // let returns the Unit from forEach, never null, so the elvis branch writes 0 only when
        // the list itself is null; for example, two tasks, no newbie list and success give 1, 2,
        // task, task, 0, 1.
        taskList?.let {
            dest.writeInt(1)
            dest.writeInt(taskList.size)
            taskList.forEach { task ->
                task.writeToParcel(dest, flags)
            }
        } ?: dest.writeInt(0)

        newbieTaskList?.let {
            dest.writeInt(1)
            dest.writeInt(newbieTaskList.size)
            newbieTaskList.forEach { task ->
                task.writeToParcel(dest, flags)
            }
        } ?: dest.writeInt(0)
        dest.writeInt(if (isSuccess) 1 else 0)
    }

    class ParcelCreator : Parcelable.Creator<TaskListResponse> {
        override fun createFromParcel(source: Parcel): TaskListResponse {
            // Any non-zero flag counts as present; reading in any order other than writeToParcel's
            // would misalign every later field.
            val taskList: MutableList<TaskInfo>? = if (source.readInt() == 0) {
                null
            } else {
                val listLen = source.readInt()
                ArrayList<TaskInfo>(listLen).apply {
                    repeat(listLen) {
                        add(TaskInfo.CREATOR.createFromParcel(source))
                    }
                }
            }

            val newbieTaskList: MutableList<TaskInfo>? = if (source.readInt() == 0) {
                null
            } else {
                val listLen = source.readInt()
                ArrayList<TaskInfo>(listLen).apply {
                    repeat(listLen) {
                        add(TaskInfo.CREATOR.createFromParcel(source))
                    }
                }
            }
            val isSuccess = source.readInt() != 0
            return TaskListResponse(taskList, newbieTaskList, isSuccess)
        }

        override fun newArray(size: Int): Array<TaskListResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TaskListResponse> = ParcelCreator()
    }
}
