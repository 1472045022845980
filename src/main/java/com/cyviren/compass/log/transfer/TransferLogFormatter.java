/*
 * Turns an UploadLog into flat key/value text for transfer logging, through three overrides of
 * AbstractLogGenerator: a per-block record, a per-file record and a block of international_
 * fields. Each override builds a fresh ParamBuilder and reads the separator from the log itself,
 * so the log object decides how its fields are joined. Block and file records gate fields the same
 * way: optional values go in only when non-empty or positive, while identity, result, client and
 * concurrency fields are always present. A result of 2 is the one value treated as a failure: it
 * adds error codes to both records and sets international_err to 1.
 */
package com.cyviren.compass.log.transfer;

import android.text.TextUtils;
import android.util.Pair;

import com.jaldevel.drive.base.network.NetworkUtils;
import com.jaldevel.drive.kernel.ClientInfo;
import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams;
import com.cyviren.compass.BaseApplication;

/**
 * 负责将UploadLog格式化为日志字符串
 */
public class TransferLogFormatter extends AbstractLogGenerator<UploadLog> {

    /**
     * Builds one block-level upload record as key/value triples joined by the log's own separator.
     * client_type, op, type, taskid, is_success, mode, net_type, user_agent, client_version and
     * the block, url and concurrent fields are always written; the rest appear only when set.
     */
    @Override
    protected String buildBlockLog(UploadLog uploadLog) {
        // Fields appear in the order they are appended. The separator is read once and passed to
        // every appendTriple.
        ParamBuilder builder = new ParamBuilder();
        String sep = uploadLog.getSeparator();
        builder.appendTriple("client_type", RequestCommonParams.getClientType(), sep);
        builder.appendTriple("op", uploadLog.getOpName(), sep);
        builder.appendTriple("type", uploadLog.getLogType(), sep);
        
        // TextUtils.isEmpty treats null and "" alike, so a missing uid never shows up as a uid key
        // with no value.
        if (!TextUtils.isEmpty(uploadLog.getUserId())) {
            builder.appendTriple("uid", uploadLog.getUserId(), sep);
        }
        if (!TextUtils.isEmpty(uploadLog.getEmptyPlaceholder())) {
            builder.appendTriple("fid", uploadLog.getEmptyPlaceholder(), sep);
        }
        if (!TextUtils.isEmpty(uploadLog.getFileName())) {
            builder.appendTriple("file_name", uploadLog.getFileName(), sep);
        }
        // block_size is left out for zero or negative chunk sizes, so an absent field means no
        // size was set, not a size of 0.
        if (uploadLog.getChunkSize() > 0) {
            builder.appendTriple("block_size", String.valueOf(uploadLog.getChunkSize()), sep);
        }
        builder.appendTriple("taskid", uploadLog.getTaskId(), sep);
        
        // is_success carries the raw numeric result rather than a boolean. Only a result of 2
        // opens the error branch below.
        builder.appendTriple("is_success", String.valueOf(uploadLog.getResult()), sep);
        if (uploadLog.getResult() == 2) {
            // HTTP status等 不一定可获取，加入判别
            if (uploadLog.getHttpCode() > 0) {
                builder.appendTriple("http_code", String.valueOf(uploadLog.getHttpCode()), sep);
                builder.appendTriple("pcs_code", String.valueOf(uploadLog.getPcsCode()), sep);
                // Request ids go only into the block record, and only when an HTTP code was also
                // recorded.
                if (!TextUtils.isEmpty(uploadLog.getPcsRequestId()))
                    builder.appendTriple("x_pcs_request_id",
                            uploadLog.getPcsRequestId(), sep);
                if (!TextUtils.isEmpty(uploadLog.getBsRequestId()))
                    builder.appendTriple("x_bs_request_id",
                            uploadLog.getBsRequestId(), sep);
            }
            // other_code and other_error_message are written on every failure, even without an
            // HTTP code, so a failed block always carries these two.
            builder.appendTriple("other_code",
                    String.valueOf(uploadLog.getOtherCode()), sep);
            builder.appendTriple("other_error_message",
                    String.valueOf(uploadLog.getOtherErrorMessage()), sep);
        }
        if (uploadLog.getStartTime() > 0) {
            builder.appendTriple("start_time", formatSeconds(uploadLog.getStartTime()), sep);
        }
        if (uploadLog.getFinishTime() > 0) {
            // end_time and local_time are both formatted from the finish time, so they always hold
            // the same text.
            builder.appendTriple("end_time", formatSeconds(uploadLog.getFinishTime()), sep);
            builder.appendTriple("local_time", formatSeconds(uploadLog.getFinishTime()), sep);
        }
        if (uploadLog.getTransferredBytes() > 0) {
            // The key for the byte count comes from the log object, so different logs can name
            // this field differently while sharing this code.
            builder.appendTriple(uploadLog.getSendBytesKey(), String.valueOf(uploadLog.getTransferredBytes()), sep);
        }
        // The duration is computed only when both times are set and finish is strictly after
        // start. Otherwise neither the time field nor average_speed is written.
        if (uploadLog.getStartTime() > 0
                && uploadLog.getFinishTime() > uploadLog.getStartTime()) {
            long timeCost = elapsedSeconds(uploadLog.getFinishTime(), uploadLog.getStartTime());
            builder.appendTriple(uploadLog.getSendTimesKey(), String.valueOf(timeCost), sep);
            if (uploadLog.getTransferredBytes() > 0) {
                // average_speed uses integer division. For example, 5,000,005 bytes with a
                // timeCost of 10 gives 500000, and the remainder is dropped.
                builder.appendTriple("average_speed",
                        String.valueOf(uploadLog.getTransferredBytes() / timeCost), sep);
            }
        }
        if (!TextUtils.isEmpty(uploadLog.getClientIp())) {
            builder.appendTriple("client_ip", uploadLog.getClientIp(), sep);
        }
        if (!TextUtils.isEmpty(uploadLog.getServerIp())) {
            builder.appendTriple("server_ip", uploadLog.getServerIp(), sep);
        }
        // mode is filled from getErrorType on every record, success or not. net_type below is
        // looked up from the device when the record is built, unlike the file record, which uses
        // the type stored on the log.
        builder.appendTriple("mode", String.valueOf(uploadLog.getErrorType()), sep);
        // 网络类型
        builder.appendTriple("net_type", NetworkUtils.getNetworkType(BaseApplication.getInstance()), sep);
        builder.appendTriple("user_agent", "android", sep);
        builder.appendTriple("client_version", ClientInfo.AppConstants.VERSION_NAME, sep);
        if (uploadLog.getSpeedLimit() > 0) {
            // 限速
            builder.appendTriple("speed_limit", String.valueOf(uploadLog.getSpeedLimit()), sep);
        }
        if (!TextUtils.isEmpty(uploadLog.getLocalIp())) {
            // The local IP is written under the server_host key.
            builder.appendTriple("server_host", uploadLog.getLocalIp(), sep);
        }

        // instant_speed_file takes the log's last byte count and is skipped when that count is
        // zero.
        if (uploadLog.getLastBytes() > 0) {
            builder.appendTriple("instant_speed_file", String.valueOf(uploadLog.getLastBytes()), sep);
        }
        // The stats pair is optional. When it is present, each half is written only if positive:
        // first as file_num, second as instant_speed_all.
        Pair<Integer, Long> feelingsData = uploadLog.getCalculatedStats();
        if (feelingsData != null) {
            if (feelingsData.first > 0) {
                builder.appendTriple("file_num", String.valueOf(feelingsData.first), sep);
            }
            if (feelingsData.second > 0) {
                builder.appendTriple("instant_speed_all", String.valueOf(feelingsData.second), sep);
            }
        }
        // The block index, URL and concurrency fields are written unconditionally, so zero or null
        // values still appear.
        builder.appendTriple("block_index", String.valueOf(uploadLog.getSentCount()), sep);
        builder.appendTriple("request_url", uploadLog.getRequestUrl(), sep);
        builder.appendTriple("concurrent_state", String.valueOf(uploadLog.getEncryptedFlag()), sep);
        builder.appendTriple("concurrent_count", String.valueOf(uploadLog.getSentTimes()), sep);
        if (!TextUtils.isEmpty(uploadLog.getServerIp())) { // 添加上传的服务器ip
            builder.appendTriple("server_ip", uploadLog.getServerIp(), sep);
        }

        // Block and file records both finish through finishWithCrlf, while buildExtraParams ends
        // with build(false).
        return builder.finishWithCrlf();
    }

    /**
     * Builds the whole-file record. It shares the block record's leading fields but adds file
     * size, is_video, start_position and chunk counts, and leaves out block_size, the request ids
     * and the instant-speed fields.
     */
    @Override
    protected String buildFileParams(UploadLog uploadLog) {
        ParamBuilder builder = new ParamBuilder();
        String sep = uploadLog.getSeparator();

        // client_type
        builder.appendTriple("client_type", RequestCommonParams.getClientType(), sep);
        // op
        builder.appendTriple("op", uploadLog.getOpName(), sep);
        //type
        builder.appendTriple("type", uploadLog.getLogType(), sep);

        if (!TextUtils.isEmpty(uploadLog.getUserId())) {
            builder.appendTriple("uid", uploadLog.getUserId(), sep);
        }

        // fid
        if (!TextUtils.isEmpty(uploadLog.getEmptyPlaceholder())) {
            builder.appendTriple("fid", uploadLog.getEmptyPlaceholder(), sep);
        }

        if (!TextUtils.isEmpty(uploadLog.getFileName())) {
            builder.appendTriple("file_name", uploadLog.getFileName(), sep);
        }

        // file_size_type is tied to file_size: both appear only for a positive size.
        if (uploadLog.getFileSize() > 0) {
            builder.appendTriple("file_size", String.valueOf(uploadLog.getFileSize()), sep);
            builder.appendTriple("file_size_type", String.valueOf(uploadLog.getSizeLevel()), sep);
        }

        builder.appendTriple("taskid", uploadLog.getTaskId(), sep);

        builder.appendTriple("is_success", String.valueOf(uploadLog.getResult()), sep);

        // is_video is always written, exactly as the log returns it.
        builder.appendTriple("is_video", uploadLog.getIsVideo(), sep);

        if (uploadLog.getResult() == 2) {
            // HTTP status等 不一定可获取，加入判别
            if (uploadLog.getHttpCode() > 0) {
                // In the file record, only http_code and pcs_code depend on a recorded HTTP code.
                // No request ids are added here.
                builder.appendTriple("http_code", String.valueOf(uploadLog.getHttpCode()), sep);
                builder.appendTriple("pcs_code", String.valueOf(uploadLog.getPcsCode()), sep);
            }
            builder.appendTriple("other_code",
                    String.valueOf(uploadLog.getOtherCode()), sep);
            builder.appendTriple("other_error_message",
                    String.valueOf(uploadLog.getOtherErrorMessage()), sep);
        }
        if (uploadLog.getStartTime() > 0) {
            builder.appendTriple("start_time", formatSeconds(uploadLog.getStartTime()), sep);
        }
        // start_position is written unconditionally, so a transfer that began at offset 0 still
        // reports 0.
        builder.appendTriple("start_position", String.valueOf(uploadLog.getStartPosition()), sep);

        if (uploadLog.getFinishTime() > 0) {
            builder.appendTriple("end_time", formatSeconds(uploadLog.getFinishTime()), sep);
            builder.appendTriple("local_time", formatSeconds(uploadLog.getFinishTime()), sep);
        }
        if (uploadLog.getTransferredBytes() > 0) {
            builder.appendTriple(uploadLog.getSendBytesKey(), String.valueOf(uploadLog.getTransferredBytes()), sep);
        }

        if (uploadLog.getStartTime() > 0
                && uploadLog.getFinishTime() > uploadLog.getStartTime()) {
            long timeCost = elapsedSeconds(uploadLog.getFinishTime(), uploadLog.getStartTime());
            builder.appendTriple(uploadLog.getSendTimesKey(), String.valueOf(timeCost), sep);
            // average_speed additionally needs getProtocol() to be 0. For any other protocol the
            // duration is kept but the speed is dropped.
            if (uploadLog.getTransferredBytes() > 0 && uploadLog.getProtocol() == 0) {
                builder.appendTriple("average_speed",
                        String.valueOf(uploadLog.getTransferredBytes() / timeCost), sep);
            }
        }
        if (!TextUtils.isEmpty(uploadLog.getClientIp())) {
            // 本地ip地址
            builder.appendTriple("client_ip", uploadLog.getClientIp(), sep);
        }
        // 服务器ip
        if (!TextUtils.isEmpty(uploadLog.getServerIp())) {
            builder.appendTriple("server_ip", uploadLog.getServerIp(), sep);
        }
        // net_type below comes from the value stored on the log, not from the live network lookup
        // that the block record uses.
        builder.appendTriple("mode", String.valueOf(uploadLog.getErrorType()), sep);

        // 网络类型
        builder.appendTriple("net_type", uploadLog.getNetType(), sep);
        builder.appendTriple("user_agent", "android", sep);
        builder.appendTriple("client_version", ClientInfo.AppConstants.VERSION_NAME, sep);
        if (uploadLog.getSpeedLimit() > 0) {
            // 限速
            builder.appendTriple("speed_limit", String.valueOf(uploadLog.getSpeedLimit()), sep);
        }

        if (uploadLog.getChunkType() > 0) { // 下载的总分片数
            builder.appendTriple("block_num_all", String.valueOf(uploadLog.getChunkType()), sep);
        }

        if (uploadLog.getErrorCode() > 0) {  // 这次下载的分片数
            builder.appendTriple("block_num_this_time", String.valueOf(uploadLog.getErrorCode()), sep);
        }

        // request_url and the two concurrency fields close the file record and are always written.
        builder.appendTriple("request_url", uploadLog.getRequestUrl(), sep);
        builder.appendTriple("concurrent_state", String.valueOf(uploadLog.getEncryptedFlag()), sep);
        builder.appendTriple("concurrent_count", String.valueOf(uploadLog.getSentTimes()), sep);

        return builder.finishWithCrlf();
    }

    /**
     * Every international_ key is always written. international_type and international_succ get
     * empty values, and international_err is 1 only for result 2, otherwise 0.
     */
    @Override
    protected String buildExtraParams(UploadLog uploadLog) {
        ParamBuilder builder = new ParamBuilder();
        builder.appendTriple("international_userip", uploadLog.getClientIp(), uploadLog.getSeparator());
        builder.appendTriple("international_subsys", "upload", uploadLog.getSeparator());
        builder.appendTriple("international_type", "", uploadLog.getSeparator());
        if (uploadLog.getResult() == 2)
            builder.appendTriple("international_err", "1", uploadLog.getSeparator());
        else
            builder.appendTriple("international_err", "0", uploadLog.getSeparator());
        // The error number and message are written even on success. The message is passed as is,
        // without String.valueOf.
        builder.appendTriple("international_errno", String.valueOf(uploadLog.getOtherCode()), uploadLog.getSeparator());
        builder.appendTriple("international_errmsg", uploadLog.getOtherErrorMessage(), uploadLog.getSeparator());
        builder.appendTriple("international_uatype", "android", uploadLog.getSeparator());
        builder.appendTriple("international_uaversion", ClientInfo.AppConstants.VERSION_NAME, uploadLog.getSeparator());
        builder.appendTriple("international_succ", "", uploadLog.getSeparator());
        // The last field is added with appendPair, which takes no separator, and the text is
        // finished by build(false) rather than finishWithCrlf.
        builder.appendPair("international_all", "");
        return builder.build(false);
    }
}
