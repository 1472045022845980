/*
 * Builds the file-level report for a FileDownloadLog. The international block from
 * buildExtraParams comes first, and generate joins it to the file block with a separator. The file
 * block writes identity fields, file facts and the result code. It adds error details when the
 * result is 2, then timestamps rounded up to seconds, transferred bytes, duration and average
 * speed, network facts and the request URL. Each pair is followed by "@#" and the block ends with
 * CRLF. Optional fields are dropped when zero or empty, and block-level reports return null.
 */
package com.cyviren.compass.log.transfer;

import android.text.TextUtils;

import com.telravo.library.P2P;
import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams;
import com.jaldevel.drive.kernel.config.AppConstants;
public class FileDownloadLogGenerator  extends  AbstractLogGenerator<FileDownloadLog> {

    @Override
    protected String buildFileParams(FileDownloadLog data) {
        ParamBuilder builder = new ParamBuilder();
        builder.appendTriple("client_type", RequestCommonParams.getClientType(), data.getSeparator());
        builder.appendTriple("op", data.getOpName(), data.getSeparator());
        builder.appendTriple("type",data.getLogType(),data.getSeparator());
        builder.appendTriple("is_sdk_download",String.valueOf(data.isSdkDownload()),data.getSeparator());

        // p2p_version is read from the P2P library only when the log's SDK flag is 1.
        if(data.isSdkDownload() == 1) {
            builder.appendTriple("p2p_version", P2P.getInstance().getVersion(), data.getSeparator());
        }

        builder.appendTriple("download_type", String.valueOf(data.getDownloadType()), data.getSeparator());

        if (!TextUtils.isEmpty(data.getUserId())) {
            builder.appendTriple("uid", data.getUserId(), data.getSeparator());
        }

        // getStoredFileId queries the store on each call, so the check and the written value come
        // from two separate lookups.
        if(!TextUtils.isEmpty(data.getStoredFileId())){
            builder.appendTriple("fid",data.getStoredFileId(),data.getSeparator());
        }

        if(!TextUtils.isEmpty(data.getFileName())){
            builder.appendTriple("file_name",data.getFileName(),data.getSeparator());
        }


        // A file size of 0 or below is left out.
        if(data.getFileSize() > 0){
            builder.appendTriple("file_size", String.valueOf(data.getFileSize()), data.getSeparator());
        }

        builder.appendTriple("taskid",data.getTaskId(),data.getSeparator());
        // is_success carries the raw result code, not a boolean.
        builder.appendTriple("is_success",String.valueOf(data.getResult()),data.getSeparator());
        builder.appendTriple("is_video",data.getIsVideo(),data.getSeparator());
        // Result 2 adds error fields. http_code, pcs_code and the two request ids appear only when
        // an HTTP code above 0 was recorded. other_code and other_error_message are always
        // written, and String.valueOf turns an unset message into "null".
        if(data.getResult() == 2) {
            if(data.getHttpCode() > 0) {
                builder.appendTriple("http_code",String.valueOf(data.getHttpCode()),data.getSeparator());
                builder.appendTriple("pcs_code",String.valueOf(data.getPcsCode()),data.getSeparator());
                if(!TextUtils.isEmpty(data.getPcsRequestId())) {
                    builder.appendTriple("x_pcs_request_id", data.getPcsRequestId(), data.getSeparator());
                }
                if(!TextUtils.isEmpty(data.getBsRequestId())) {
                    builder.appendTriple("x_bs_request_id", data.getBsRequestId(), data.getSeparator());
                }
            }
            builder.appendTriple("other_code", String.valueOf(data.getOtherCode()), data.getSeparator());
            builder.appendTriple("other_error_message", String.valueOf(data.getOtherErrorMessage()), data.getSeparator());

        }

        // start_time and end_time are the millisecond values rounded up to seconds, and local_time
        // repeats the finish value.
        if(data.getStartTime() > 0){
            builder.appendTriple("start_time", formatSeconds(data.getStartTime()), data.getSeparator());
        }

        builder.appendTriple( "start_position", String.valueOf(data.getStartPosition()), data.getSeparator());
        if(data.getFinishTime() > 0){
            builder.appendTriple("end_time",formatSeconds(data.getFinishTime()),data.getSeparator());
            builder.appendTriple("local_time",formatSeconds(data.getFinishTime()),data.getSeparator());
        }

        // 设置传输的bytes和timewait
        if(data.getTransferredBytes() > 0) {
            // Transferred bytes are endTime minus startPosition and are written under
            // "recv_bytes"; a zero or negative amount is left out.
            builder.appendTriple(data.getRecvBytesKey(), String.valueOf(data.getTransferredBytes()), data.getSeparator());
        }
        // Duration and speed need a start above 0 and a later finish. Example: start 10000, finish
        // 12500 and 5000000 bytes give recv_times 3 and average_speed 5000000/3 = 1666666. The
        // division is integer and is never by zero, because elapsedSeconds returns at least 1.
        if(data.getStartTime()>0&&data.getFinishTime()>data.getStartTime()){
            builder.appendTriple(data.getRecvTimesKey(), String.valueOf(elapsedSeconds(data.getFinishTime(), data.getStartTime())), data.getSeparator());
            if(data.getTransferredBytes() > 0){
                builder.appendTriple("average_speed",
                        String.valueOf(data.getTransferredBytes()/elapsedSeconds(data.getFinishTime(),data.getStartTime())),data.getSeparator());
            }
        }
        if(!TextUtils.isEmpty(data.getClientIp())){
            builder.appendTriple("client_ip",data.getClientIp(),data.getSeparator());
        }
        if(!TextUtils.isEmpty(data.getServerIp())){
            builder.appendTriple("server_ip",data.getServerIp(),data.getSeparator());
        }
        // net_type and request_url are written unconditionally; StringBuffer writes "null" when
        // they are unset.
        builder.appendTriple("net_type",data.getNetType(),data.getSeparator());
        builder.appendTriple("user_agent","android",data.getSeparator());
        builder.appendTriple("client_version",AppConstants.CLIENT_VERSION,data.getSeparator());
        // A speed limit of 0 means none was set, and the field is omitted.
        if(data.getSpeedLimit()>0) {
            builder.appendTriple("speed_limit", String.valueOf(data.getSpeedLimit()), data.getSeparator());
        }

        builder.appendTriple("request_url", data.getRequestUrl(), data.getSeparator());

        return builder.finishWithCrlf();
    }

    @Override
    protected String buildExtraParams(FileDownloadLog data) {
        ParamBuilder builder =new ParamBuilder();
        // international_userip is written even when the client IP is empty.
        builder.appendTriple("international_userip",data.getClientIp(),data.getSeparator());
        builder.appendTriple("international_subsys","download",data.getSeparator());
        // international_type is "3" for SDK downloads and the DownloadType value otherwise;
        // international_err is "1" only for result 2.
        if(data.isSdkDownload() == 1) {
            builder.appendTriple("international_type", "3", data.getSeparator());
        }else {
            builder.appendTriple("international_type",String.valueOf(data.getDownloadType()),data.getSeparator());
        }

        if(data.getResult() == 2) {
            builder.appendTriple("international_err","1",data.getSeparator());
        }else {
            builder.appendTriple("international_err","0",data.getSeparator());
        }
        builder.appendTriple("international_errno",String.valueOf(data.getOtherCode()),data.getSeparator());
        builder.appendTriple("international_errmsg",data.getOtherErrorMessage(),data.getSeparator());
        builder.appendTriple("international_uatype","android",data.getSeparator());
        builder.appendTriple("international_uaversion",AppConstants.CLIENT_VERSION,data.getSeparator());
        builder.appendTriple("international_succ","",data.getSeparator());
        // The block ends with appendPair, so it has no trailing separator; generate adds one
        // before the file block. build(false) leaves out CRLF, so the whole line ends with only
        // the file block's CRLF.
        builder.appendPair("international_all","");
        return builder.build(false);
    }

    @Override
    protected String buildBlockLog(FileDownloadLog data) {
        // Any log type other than "file" ends here, and the result is null.
        return null;
    }
}
