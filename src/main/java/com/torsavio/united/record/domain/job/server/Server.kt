/*
 * Wraps each record endpoint in a function value that builds an IApi client from the given
 * CommonParameters. It runs the request synchronously on the calling thread and returns whatever
 * ResponseParser makes of it, which may be null. Structured arguments are turned into JSON with
 * Gson and sent as form fields. Errors thrown by execute are not caught here, so callers must
 * handle them.
 */
package com.torsavio.united.record.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.network.base.ResponseParser
import com.google.gson.Gson
import com.torsavio.united.record.domain.job.server.response.RecordReportResponse
import com.torsavio.united.record.domain.job.server.response.RecordResponse
import com.torsavio.united.record.model.RecentRecordDelete
import com.torsavio.united.record.model.RecentRecordDeleteWithFsIds
import com.torsavio.united.record.model.RecordReport
import com.cyviren.compass.network.request.RetrofitApiFactory

/**
 * 上传播放记录
 */
val reportRecordServer: (RecordReport, CommonParameters) -> RecordReportResponse? = { record, commonParameters ->
    val api = RetrofitApiFactory.create(commonParameters, "/recent/", IApi::class.java)
    val response = api.reportRecord(record.reportType, Gson().toJson(record.detail)).execute()
    ResponseParser.parse<RecordReportResponse>(response)
}

/**
 * Relies on the IApi defaults: limit 300, op_type 0, page 0.
 */
val recordListServer: (CommonParameters) -> RecordResponse? = { commonParameters ->
    val api = RetrofitApiFactory.create(commonParameters, "/recent/", IApi::class.java)
    val response = api.recordList().execute()
    ResponseParser.parse<RecordResponse>(response)
}

/**
 * The cursor goes through unchanged; op_type stays at its default 0.
 */
val recordDiffServer: (String, commonParameters: CommonParameters) -> RecordResponse? = { cursor, commonParameters ->
    val api = RetrofitApiFactory.create(commonParameters, "/recent/", IApi::class.java)
    val response = api.recordDiff(cursor).execute()
    ResponseParser.parse<RecordResponse>(response)
}

/**
 * opIds is serialized to JSON for the op_ids field.
 */
val deleteByRecordIdServer: (RecentRecordDelete, commonParameters: CommonParameters) -> Response? = { record, commonParameters ->
    val api = RetrofitApiFactory.create(commonParameters, "/recent/", IApi::class.java)
    val response = api.cancelRecords(Gson().toJson(record.opIds)).execute()
    ResponseParser.parse<Response>(response)
}

/**
 * Same cancel endpoint, but sends the opId-to-fsId mapping as JSON in op_ids2fs_ids.
 */
val deleteByRecordIdFsIdServer: (RecentRecordDeleteWithFsIds, commonParameters: CommonParameters) -> Response? = { record, commonParameters ->
    val api = RetrofitApiFactory.create(commonParameters, "/recent/", IApi::class.java)
    val response = api.cancelRecordsWithFsIds(Gson().toJson(record.opIds2FsIds)).execute()
    ResponseParser.parse<Response>(response)
}

/**
 * The five strings map in order to play_id, ukey, fsid, play_time and surl; this call alone uses
 * the /api/record/ path.
 */
val recordPlayVideo: (String, String, String, String, String, commonParameters: CommonParameters) -> Response? = { playId, ukey, fsid, playTime, surl, commonParameters ->
    val api = RetrofitApiFactory.create(commonParameters, "/api/record/", IApi::class.java)
    val response = api.playVideo(playId, ukey, fsid, playTime, surl).execute()
    ResponseParser.parse<Response>(response)
}
