/*
 * Models a task that Gson fills by its serialized names, with progress, reward and status fields,
 * and parcels it field by field. writeToParcel and TaskInfoCreator must keep exactly the same
 * order and types, with booleans written as 0 or 1 ints and the nested extra info appended last
 * through its own creator. The derived flags compare queryStatus and taskKind against fixed codes.
 */
package com.jaldevel.drive.task.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * reportId and waitReport carry no SerializedName, so Gson matches them by their field names.
 */
data class TaskInfo @JvmOverloads constructor(
    @SerializedName("task_kind")
    val taskKind: Int = -1,
    @SerializedName("task_id")
    val taskID: Int = -1,
    @SerializedName("target_URL")
    val targetURL: String = "",
    @SerializedName("task_config_id")
    val taskConfigId: Int = -1,
    var reportId: String?,

    @SerializedName("cur_val")
    var curVal: Int = 0,
    @SerializedName("target_val")
    var targetVal: Int = 1,
    @SerializedName("level_num")
    val levelNum: Int = -1,
    @SerializedName("reward_kind")
    val rewardKind: Int = -1,
    @SerializedName("received")
    val received: Boolean,
    @SerializedName("reward_info")
    val rewardInfo: String = "",
    @SerializedName("received_timestamp")
    val receivedTimestamp: Long,
    @SerializedName("query_status")
    var queryStatus: Int = 0,
    var waitReport: Boolean = false,
    @SerializedName("extra_info")
    var extraInfo: TaskExtraInfo
) : Parcelable {
    class TaskInfoCreator : Parcelable.Creator<TaskInfo> {
        override fun createFromParcel(parcel: Parcel): TaskInfo {
            return parcel.run {
                // Arguments are positional and follow the constructor order, which matches
                // writeToParcel; reportId is the only string read without !!, since it may be
                // null.
                TaskInfo(
                    readInt(),
                    readInt(),
                    readString()!!,
                    readInt(),
                    readString(),
                    readInt(),
                    readInt(),
                    readInt(),
                    readInt(),
                    readInt() != 0,
                    readString()!!,
                    readLong(),
                    readInt(),
                    readInt() != 0,
                    TaskExtraInfo.CREATOR.createFromParcel(parcel)
                )
            }
        }

        override fun newArray(size: Int): Array<TaskInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * True only when queryStatus is exactly 2.
     */
    val isTaskGoing: Boolean
        get() = queryStatus == 2

    /**
     * True for queryStatus 3, 4 or 5, so it never holds together with isTaskGoing.
     */
    val isTaskCompleted: Boolean
        get() = queryStatus in arrayOf(4, 3, 5)

    /**
     * True only when taskKind is 100.
     */
    val isCheckpoint: Boolean
        get() = taskKind == 100

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(taskKind)
            writeInt(taskID)
            writeString(targetURL)
            writeInt(taskConfigId)
            // reportId may be null; writeString accepts null and readString returns it as null.
            writeString(reportId)
            writeInt(curVal)
            writeInt(targetVal)
            writeInt(levelNum)
            writeInt(rewardKind)
            // Booleans go out as 1 or 0; the creator treats any nonzero int as true.
            writeInt(if (received) 1 else 0)
            writeString(rewardInfo)
            writeLong(receivedTimestamp)
            writeInt(queryStatus)
            writeInt(if (waitReport) 1 else 0)
            // The nested info is written inline with the same flags, so the creator reads it from
            // this parcel right after waitReport.
            extraInfo.writeToParcel(this, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = TaskInfoCreator()
    }
}
