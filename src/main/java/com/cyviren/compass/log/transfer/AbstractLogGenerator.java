/*
 * Turns a TransferLog into the parameter string reported for it, and drops the log's stored data
 * after certain results. generate picks the path from the log type: a "file" log gets the optional
 * block from buildExtraParams, then the subclass's buildFileParams; any other type goes to
 * buildBlockLog. Subclasses supply both abstract builders and use the nested ParamBuilder to join
 * key=value pairs with the log's separator. They also use the two time helpers to turn millisecond
 * values into whole seconds.
 */
package com.cyviren.compass.log.transfer;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cyviren.compass.log.ILogGenerator;

/**
 * 日志Generator, 负责生成上报日志的参数字符串
 * @param <D>
 */
public abstract class AbstractLogGenerator<D extends TransferLog> implements ILogGenerator<D> {

    /**
     * 传输结果为1或4时清除存储中的log数据
     */
    @Override
    public void clear(D log){
        // Only results 1 and 4 clear the log's stored data; any other result, such as 2 (the
        // failure case in the file download report), leaves it in place.
        if (log.getResult() == 1 || log.getResult() == 4) {
            log.clear();
        }
    }

    /**
     * 生成log的参数字符串
     */
    @Override
    public String generate(D log){
        // Only the exact string "file" takes the file path; any other log type, including null, is
        // sent to buildBlockLog.
        if("file".equals(log.getLogType())){
            String extra = buildExtraParams(log);
            if(!TextUtils.isEmpty(extra)){
                // Ensures one separator sits between the extra block and the file block, whether
                // or not the extra block already ends with one. Example: "international_all="
                // becomes "international_all=@#" before "client_type=..." is appended.
                if(!extra.endsWith(log.getSeparator())){
                    extra += log.getSeparator();
                }
                return extra+buildFileParams(log);
            }else{
                return buildFileParams(log);
            }
        }else{
            return buildBlockLog(log);
        }

    }

    /**
     * 文件级上报的固定参数数据
     */
    protected abstract String buildFileParams(D log);

    /**
     * 国际化的额外参数数据
     */
    protected String buildExtraParams(D log){
        return "";
    }

    /**
     * 块级上报
     */
    protected  abstract String buildBlockLog(D log);

    /**
     * Rounds the span up to whole seconds and never returns less than 1, so callers can divide by
     * it. Example: 2500 ms gives 3, and 0 or a negative span gives 1.
     */
    protected long elapsedSeconds(long toTime, long fromTime) {
        double datetime = (toTime - fromTime) / 1000.0;
        long durationTime = (long) Math.ceil(datetime);
        durationTime = (durationTime <= 0 ? 1 : durationTime);
        return durationTime;
    }

    /**
     * Rounds a millisecond value up to seconds, so 1500 gives "2". Unlike elapsedSeconds there is
     * no floor of 1, so 0 gives "0".
     */
    protected String formatSeconds(long timeInMillis) {
        double timeInSeconds = timeInMillis / 1000.0;
        return String.valueOf((long) Math.ceil(timeInSeconds));
    }

    /**
     * Collects key=value pairs in one buffer in call order; duplicate keys are not checked. It is
     * an inner class, so it needs an enclosing generator instance.
     */
    class ParamBuilder {

        private final StringBuffer buffer;

        public ParamBuilder() {
            buffer = new StringBuffer();
        }

        /**
         * No delimiter follows, so this suits the last pair of a block.
         */
        public void appendPair(@NonNull String key, @NonNull String value) {
            buffer.append(key).append("=").append(value);
        }

        /**
         * The trailing delimiter is written immediately, so the next pair can be appended directly
         * after it.
         */
        public void appendTriple(@NonNull String key, @NonNull String value, @NonNull String delimiter) {
            buffer.append(key).append("=").append(value).append(delimiter);
        }

        /**
         * Appends CRLF to the buffer itself, so calling it twice adds it twice.
         */
        public String finishWithCrlf() {
            buffer.append("\r\n");
            return buffer.toString();
        }

        /**
         * With false, the text is returned and the buffer is left unchanged.
         */
        public String build(boolean appendCrlf) {
            return appendCrlf ? finishWithCrlf() : buffer.toString();
        }

    }
}
