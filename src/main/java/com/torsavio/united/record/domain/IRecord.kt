/*
 * Declares the playback record operations: add, delete, clear all and report. Each takes the
 * shared request parameters and returns a LiveData that delivers a Result, carrying the raw
 * Response for adding and a Boolean for the rest.
 */
package com.torsavio.united.record.domain

import androidx.lifecycle.LiveData
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.torsavio.kotlin.service.Result
import com.torsavio.united.record.model.RecentRecordDelete
import com.torsavio.united.record.model.RecentRecordDeleteWithFsIds
import com.torsavio.united.record.model.RecordReport

/**
 * deleteRecord takes two nullable request forms; DeleteRecordJob acts on recentRecordDelete when
 * it is set and otherwise on recentRecordDeleteWithFsIds.
 */
interface IRecord {
    /**
     * 增加一条记录
     */
    fun addRecord(
        videoId: String,
        uk: String,
        shareId: String,
        sign: String,
        timestamp: String,
        commonParameters: CommonParameters
    ): LiveData<Result<Response>>

    /**
     * 删除记录
     * commonParameters 公共参数
     */
    fun deleteRecord(
        recentRecordDelete: RecentRecordDelete?,
        recentRecordDeleteWithFsIds: RecentRecordDeleteWithFsIds?,
        commonParameters: CommonParameters
    ): LiveData<Result<Boolean>>

    /**
     * 清空播放记录
     */
    fun clearAllRecords(commonParameters: CommonParameters): LiveData<Result<Boolean>>

    /**
     * 上报播放记录
     * @param model 上报内容
     */
    fun reportRecord(model: RecordReport, commonParameters: CommonParameters): LiveData<Result<Boolean>>
}
