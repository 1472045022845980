package com.cyviren.compass.task.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * An activity task (a web page's "do this and earn" task) as the server and the task page describe
 * it: its id and kind, the config it belongs to, where its page is and how far it is
 * ([status]: 1 going, 2 completed). [reportId] names the report of its progress once one was
 * sent; [waitReport] is set while a report is on its way.
 */
data class TaskInfo(
    @SerializedName("task_id")
    val taskID: Int = 0,
    @SerializedName("task_kind")
    val taskKind: Int = 0,
    @SerializedName("task_config_id")
    val taskConfigId: String = "",
    @SerializedName("target_url")
    val targetURL: String = "",
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("report_id")
    var reportId: String? = null,
    @SerializedName("extra_info")
    val extraInfo: ExtraInfo = ExtraInfo(),
) : Parcelable {

    @Transient
    var waitReport: Boolean = false

    fun isTaskGoing(): Boolean = status == STATUS_GOING

    fun isTaskCompleted(): Boolean = status == STATUS_COMPLETED

    /** What a kind of task needs besides its page, e.g. the short link to open. */
    data class ExtraInfo(
        @SerializedName("surl")
        val sUrl: String? = null,
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(taskID)
        dest.writeInt(taskKind)
        dest.writeString(taskConfigId)
        dest.writeString(targetURL)
        dest.writeInt(status)
        dest.writeString(reportId)
        dest.writeString(extraInfo.sUrl)
        dest.writeInt(if (waitReport) 1 else 0)
    }

    companion object {
        const val STATUS_GOING = 1
        const val STATUS_COMPLETED = 2

        @JvmField
        val CREATOR: Parcelable.Creator<TaskInfo> = object : Parcelable.Creator<TaskInfo> {
            override fun createFromParcel(source: Parcel): TaskInfo = TaskInfo(
                taskID = source.readInt(),
                taskKind = source.readInt(),
                taskConfigId = source.readString().orEmpty(),
                targetURL = source.readString().orEmpty(),
                status = source.readInt(),
                reportId = source.readString(),
                extraInfo = ExtraInfo(source.readString()),
            ).apply { waitReport = source.readInt() == 1 }

            override fun newArray(size: Int): Array<TaskInfo?> = arrayOfNulls(size)
        }
    }
}
