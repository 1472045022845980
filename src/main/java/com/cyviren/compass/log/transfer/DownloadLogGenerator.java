/*
 * Builds the report line for a DownloadLog. It writes fixed fields and the optional identity and
 * address fields, then pauses before adding the aggregate file count and instant speed from the
 * log's calculator, and ends with CRLF. Block-level reports produce null.
 */
package com.cyviren.compass.log.transfer;

import android.text.TextUtils;
import android.util.Pair;

import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams;

public class DownloadLogGenerator extends AbstractLogGenerator<DownloadLog> {

    @Override
    protected String buildFileParams(DownloadLog data) {
        ParamBuilder builder = new ParamBuilder();
        // Each field goes through appendTriple, so it ends with the log's "@#" separator, as in
        // "op=DownloadFiles@#type=file@#".
        builder.appendTriple("client_type", RequestCommonParams.getClientType(), data.getSeparator());
        builder.appendTriple("op",data.getOpName(),data.getSeparator());
        builder.appendTriple("type",data.getLogType(),data.getSeparator());
        // download_type is the numeric DownloadType value (1 for Normal), and is_sdk_download is
        // the 0/1 flag.
        builder.appendTriple("download_type",String.valueOf(data.getDownloadType()),data.getSeparator());
        builder.appendTriple("is_sdk_download",String.valueOf(data.isSdkDownload()),data.getSeparator());

        // uid, client_ip and server_ip are left out when empty or null, while taskid is written
        // unconditionally.
        if(!TextUtils.isEmpty(data.getUserId())){
            builder.appendTriple("uid",data.getUserId(), data.getSeparator());
        }
        builder.appendTriple("taskid",data.getTaskId(),data.getSeparator());
        if(!TextUtils.isEmpty(data.getClientIp())){
            builder.appendTriple("client_ip",data.getClientIp(),data.getSeparator());
        }
        if(!TextUtils.isEmpty(data.getServerIp())){
            builder.appendTriple("server_ip",data.getServerIp(),data.getSeparator());
        }

        // Blocks the calling thread for 1.5 s before the stats are read. An interrupt is kept on
        // the thread and building continues.
        try {
            // 延时1.5秒后上传
            Thread.sleep(1500);
        }catch (Exception e){
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }

        // 获取传输的文件数量和瞬时速度
        Pair<Integer, Long> stats = data.getCalculatedStats();
        // Stats are null when the log has no calculator; a zero count or speed is left out rather
        // than reported as 0.
        if (stats != null) {
            if(stats.first>0) {
                builder.appendTriple("file_num", String.valueOf(stats.first), data.getSeparator());
            }
            if(stats.second>0) {
                // The speed pair has no delimiter because it is meant to be the last field before
                // CRLF.
                builder.appendPair("instant_speed_all", String.valueOf(stats.second));
            }
        }

        return builder.finishWithCrlf();
    }

    @Override
    protected String buildBlockLog(DownloadLog data) {
        // Any log type other than "file" ends here, and the result is null.
        return null;
    }
}
