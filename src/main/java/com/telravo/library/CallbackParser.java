/*
 * Turns JSON callback messages into typed calls on a registered CallbackInterface. setCallback
 * must be called first; until then handleCallbackMessage only logs each message.
 * handleCallbackMessage reads the numeric command and error_code from the message and folds some
 * error codes through convertErrorCode. It then maps the command integer to a CallbackCommand and
 * routes it to one parse or handle method. Each of those reads its fields from the same JSONObject
 * and calls at most one client method, while parseSetParameter only logs. Any JSONException or
 * NumberFormatException thrown along the way is caught at the top and reported through onError
 * with the raw message, and every callback runs synchronously on the caller's thread.
 */
package com.telravo.library;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于把底层的JSON字符串解析成JAVA层的枚举类型以及类，并回调给客户端
 */
public class CallbackParser {
    
    /**
     * The single client sink used by every parse method. It is null until setCallback runs, and
     * handleCallbackMessage returns early while it is null, so the private helpers never see it
     * null.
     */
    private CallbackInterface callback = null;
    
    /**
     * 解析回调的JSON消息，并在回调对象中触发相应的回调函数通知给客户端
     * @param callbackMsg
     */
    public void handleCallbackMessage(String callbackMsg) {
        // This is logged before the null check, so a message that arrives with no registered
        // callback still appears in the log but is otherwise dropped.
        Logger2.e(String.format("CallbackParser::callbackMsg:%s",callbackMsg));
        if(null == this.callback) {
            return;
        }
        JSONObject callbackJson;
        int commandInt;
        try {
            // Text that is not a JSON object throws JSONException here, and the catch at the
            // bottom turns that into onError.
            callbackJson = new JSONObject(callbackMsg);
            
            // 获取command类型
            if(callbackJson.has("command")) {
                try {
                    // The value is read with getString and parsed with Integer.valueOf. For
                    // example, "4096" gives 4096, which fromInteger later maps to RESP_BASE.
                    commandInt = Integer.valueOf(callbackJson.getString("command"));
                } catch (NumberFormatException e) {
                    // A non-numeric command becomes UNRESOLVED. That skips every branch below, and
                    // the check after the catch reports it exactly once.
                    commandInt = CallbackCommand.UNRESOLVED.value;
                }
            } else {
                // A missing command becomes 0 and goes through the same fromInteger lookup. An
                // integer with no constant yields null and ends in the final else branch.
                commandInt = 0;
            }
            
            // 获取error_code
            int errorCode;
            // A non-numeric error_code becomes 101 (PARSE_INT_VALUE_ERROR) and a missing one
            // becomes 100 (PARSE_FIELD_ERROR). convertErrorCode leaves both unchanged, so the
            // client sees them as the callback's error.
            if(callbackJson.has("error_code")) {
                try {
                    errorCode = Integer.valueOf(callbackJson.getString("error_code"));
                } catch (NumberFormatException e) {
                    errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
                }
            } else {
                errorCode = ErrorCode.PARSE_FIELD_ERROR.value;
            }
            
            Logger2.e(String.format("errorCode:%s", String.valueOf(errorCode)));
            // This must run before dispatch, because every parser receives the converted code. For
            // example, an error_code of "5" reaches the client as SUCCESS.
            errorCode = convertErrorCode(errorCode);
            
            // The two GET_TASK_INFO checks must stay ahead of the P2P_COMMANDS and TASK_COMMANDS
            // membership tests. Both arrays also contain a GET_TASK_INFO command, and the generic
            // handlers have no case for it, so it would fire no callback.
            CallbackCommand command = CallbackCommand.fromInteger(commandInt);
            // 不同的回调命令类型，处理的方式都不同
            if(command == CallbackCommand.P2P_GET_TASK_INFO) {
                // 根据fgid获取p2p任务信息
                this.parseP2pTaskInfo(errorCode, callbackJson);
                
            } else if (command == CallbackCommand.TASK_GET_TASK_INFO) {
                // 根据task_id获取task信息
                this.parseTaskInfo(errorCode, callbackJson);
                
            } else if (command == CallbackCommand.TASK_GET_PLAY_M3U8_PATH) {
                // 获取m3u8播放路径
                this.parseGetPlayM3u8Path(errorCode, callbackJson);
            } else if (Arrays.asList(CallbackCommand.P2P_COMMANDS).contains(command)) {
                // 通用p2p回调
                this.handleP2pCommand(command, errorCode, callbackJson);
                
            } else if (Arrays.asList(CallbackCommand.TASK_COMMANDS).contains(command)) {
                // 通用task回调
                this.handleTaskCommand(command, errorCode, callbackJson);
            } else if (command == CallbackCommand.SET_PARAMETER) {
                // SET PARAMETER不需要回调
                this.parseSetParameter(errorCode, callbackJson);
            } else if (command == CallbackCommand.GET_PARAMETER) {
                // GET PARAMETER
                this.parseGetParameter(errorCode, callbackJson);
                
            } else {
                
                // Reached for a null command (an unmapped integer), for RESP_BASE, for UNRESOLVED,
                // and for any command added to the enum without a branch above. UNRESOLVED is
                // reported only by the check after the catch.
                if (command != CallbackCommand.UNRESOLVED) {
                    this.callback.onError("not implemented yet:" + callbackMsg);
                }
            }
        } catch (JSONException | NumberFormatException e) {
            // Malformed JSON, a missing required field or a non-numeric task_id. Setting UNRESOLVED makes the check below
            // report the raw message through onError.
            commandInt = CallbackCommand.UNRESOLVED.value;
        }
        // This is reached both for an unresolved command and after any caught exception; either
        // way the client gets one onError carrying the raw message.
        if(commandInt == CallbackCommand.UNRESOLVED.value) {
            this.callback.onError(callbackMsg);
        }
    }
    
    /**
     * Always calls onGetParameter, even when fields are missing. Absent or bad fields only change
     * the reported error code, and key stays Key.UNRESOLVED while value stays "". When several
     * checks fail, the last one wins: key "abc" (101) with no value field (100) reports
     * PARSE_FIELD_ERROR. A numeric key with no Key constant, such as 50, gives Key.UNRESOLVED
     * without touching the error code.
     */
    private void parseGetParameter(int error, JSONObject callbackJson) throws JSONException {
        int errorCode = error;
        String value = "";
        
        Key keyOfKey = Key.UNRESOLVED;
        
        if (callbackJson.has("key")) {
            try {
                int key = Integer.valueOf(callbackJson.getString("key"));
                keyOfKey = Key.fromInteger(key);
            } catch (NumberFormatException e) {
                keyOfKey = Key.UNRESOLVED;
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        } else {
            errorCode = ErrorCode.PARSE_FIELD_ERROR.value;
        }
        
        if (callbackJson.has("value")) {
            value = callbackJson.getString("value");
        } else {
            errorCode = ErrorCode.PARSE_FIELD_ERROR.value;
        }
        Logger2.e("parseGetParameter:" + keyOfKey.toString() + ":" + value + ";errorCode:" + errorCode);
        this.callback.onGetParameter(
                ErrorCode.fromInteger(errorCode), keyOfKey, value);
    }
    /**
     * Both create_id and m3u8_path are required. If either is missing, getString throws
     * JSONException, handleCallbackMessage reports the raw message through onError, and
     * onGetPlayM3u8Path is not called. The converted error code is passed on unchanged.
     */
    private void parseGetPlayM3u8Path(int error, JSONObject callbackJson) throws JSONException {
        String createId = callbackJson.getString("create_id");
        String playPath = callbackJson.getString("m3u8_path");
        this.callback.onGetPlayM3u8Path(createId, playPath, ErrorCode.fromInteger(error));
    }
    
    /**
     * 处理TASK相关的回调函数
     * @param command    TASK_*系列的回调命令类型
     * @param error        执行结果,通用
     * @param callbackJson    返回的JSON对象
     * @throws JSONException 
     */
    private void handleTaskCommand(CallbackCommand command, int error, JSONObject callbackJson) throws JSONException {
        // task_id is required and must parse as a long. A missing key throws JSONException and a
        // non-numeric one throws NumberFormatException; handleCallbackMessage catches both and
        // reports them through onError instead of a task callback.
        long taskId = Long.valueOf(callbackJson.getString("task_id"));
        
        // TASK_GET_TASK_INFO is in TASK_COMMANDS but has no case here, because
        // handleCallbackMessage routes it to parseTaskInfo before reaching this method.
        if(command == CallbackCommand.TASK_DELETE) {
            this.callback.onTaskDelete(taskId, ErrorCode.fromInteger(error));
            
        } else if(command == CallbackCommand.TASK_DELETE_TASK_AND_FILES) {
            this.callback.onTaskDeleteTaskAndFiles(taskId, ErrorCode.fromInteger(error));
        
        } else if(command == CallbackCommand.TASK_START) {
            this.callback.onTaskStart(taskId, ErrorCode.fromInteger(error));
        
        } else if(command == CallbackCommand.TASK_STOP) {
            this.callback.onTaskStop(taskId, ErrorCode.fromInteger(error));
        
        } else if(command == CallbackCommand.TASK_PAUSE) {
            this.callback.onTaskPause(taskId, ErrorCode.fromInteger(error));
        
        } else if(command == CallbackCommand.TASK_CREATE) {
            // Only TASK_CREATE also needs create_id. If it is absent, the JSONException skips
            // onTaskCreate entirely, even though task_id has already parsed.
            String createId = callbackJson.getString("create_id");
            this.callback.onTaskCreate(createId, taskId, ErrorCode.fromInteger(error));
            
        }
    
    }
    
    /**
     * 处理P2P相关的回调函数
     * @param command
     * @param error
     * @param callbackJson
     * @throws JSONException 
     */
    private void handleP2pCommand(CallbackCommand command, int error, JSONObject callbackJson) throws JSONException {
        
        // fgid is required for every P2P command, and a missing key ends in onError rather than a
        // P2P callback. P2P_GET_TASK_INFO has no case below because it is dispatched to
        // parseP2pTaskInfo first.
        String fgid = callbackJson.getString("fgid");
        
        if(command == CallbackCommand.P2P_DELETE) {
            this.callback.onP2pDelete(fgid, ErrorCode.fromInteger(error));
        }
        else if(command == CallbackCommand.P2P_DELETE_TASK_AND_FILES) {
            this.callback.onP2pDeleteTaskAndFiles(fgid, ErrorCode.fromInteger(error));
        }
        else if(command == CallbackCommand.P2P_START) {
            this.callback.onP2pStart(fgid, ErrorCode.fromInteger(error));
        }
        else if(command == CallbackCommand.P2P_STOP) {
            this.callback.onP2pStop(fgid, ErrorCode.fromInteger(error));
        }
        else if(command == CallbackCommand.P2P_PAUSE) {
            this.callback.onP2pPause(fgid, ErrorCode.fromInteger(error));
        }
        else if(command == CallbackCommand.P2P_CREATE) {
            this.callback.onP2pCreate(fgid, ErrorCode.fromInteger(error));
        }
    }
    
    /**
     * 解析TASK_GET_TASK_INFO的回调消息
     * @param error
     * @param callbackJson
     * @throws JSONException
     */
    private void parseTaskInfo(int error, JSONObject callbackJson) throws JSONException {
        // Starts from the converted command error and overwrites it whenever a field check fails.
        // The reported code is therefore that of the last failing check in field order, or the
        // command's own code if no check fails.
        int errorCode = error;
        // Unlike the fields below, task_id is mandatory. If it is missing or non-numeric, it
        // throws and the client gets onError, not onTaskInfo.
        long taskId = Long.valueOf(callbackJson.getString("task_id"));
        ResourceNameTables resourceNameTables = new ResourceNameTables();
        
        // 初始化ResourceNameTables各个字段
        
        if(callbackJson.has("fgid")) {
            resourceNameTables.fgid = callbackJson.getString("fgid");
            // An empty fgid is stored as null, the same as a missing one, so consumers only have
            // to test for null.
            if (resourceNameTables.fgid.equals("")) {
                resourceNameTables.fgid = null;
            }
        } else {
            resourceNameTables.fgid = null;
        }
        
        // The same rule applies to this field and each numeric field after it up to
        // p2p_downloaded_speed. A present but non-numeric value stores 0 and sets 101, and a
        // missing key leaves the field untouched and sets 100. For example, sl "x" followed by no
        // file_size sets 101 and then 100, so PARSE_FIELD_ERROR is reported.
        if(callbackJson.has("sl")) {
            try {
                int value = Integer.valueOf(callbackJson.getString("sl"));
                resourceNameTables.sl = value;
            } catch (NumberFormatException e) {
                resourceNameTables.sl = 0;
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        } else {
            errorCode = ErrorCode.PARSE_FIELD_ERROR.value;
        }
        
        if(callbackJson.has("pcs_error")) {
            try {
                int value = Integer.valueOf(callbackJson.getString("pcs_error"));
                resourceNameTables.pcsError = value;
            } catch (NumberFormatException e) {
                resourceNameTables.pcsError = 0;
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        } else {
            errorCode = ErrorCode.PARSE_FIELD_ERROR.value;
        }
        
        if(callbackJson.has("sys_errno")) {
            try {
                // sys_errno is only checked for being an integer and affects only the error code;
                // no field of resourceNameTables receives it.
                Integer.valueOf(callbackJson.getString("sys_errno"));
                
            } catch (NumberFormatException e) {
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        } else {
            errorCode = ErrorCode.PARSE_FIELD_ERROR.value;
        }
        
        if(callbackJson.has("file_size")) {
            try {
                long value = Long.valueOf(callbackJson.getString("file_size"));
                resourceNameTables.fileSize = value;
            } catch (NumberFormatException e) {
                resourceNameTables.fileSize = 0L;
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        } else {
            errorCode = ErrorCode.PARSE_FIELD_ERROR.value;
        }
        
        if(callbackJson.has("downloaded_size")) {
            try {
                long value = Long.valueOf(callbackJson.getString("downloaded_size"));
                resourceNameTables.downloadedSize = value;
            } catch (NumberFormatException e) {
                resourceNameTables.downloadedSize = 0L;
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        } else {
            errorCode = ErrorCode.PARSE_FIELD_ERROR.value;
        }
        
        if(callbackJson.has("p2p_downloaded_size")) {
            try {
                long value = Long.valueOf(callbackJson.getString("p2p_downloaded_size"));
                resourceNameTables.p2pDownloadedSize = value;
            } catch (NumberFormatException e) {
                resourceNameTables.p2pDownloadedSize = 0L;
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        } else {
            errorCode = ErrorCode.PARSE_FIELD_ERROR.value;
        }
        
        if(callbackJson.has("http_download_speed")) {
            try {
                int value = Integer.valueOf(callbackJson.getString("http_download_speed"));
                resourceNameTables.httpDownloadSpeed = value;
            } catch (NumberFormatException e) {
                resourceNameTables.httpDownloadSpeed = 0;
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        } else {
            errorCode = ErrorCode.PARSE_FIELD_ERROR.value;
        }
        
        if(callbackJson.has("p2p_downloaded_speed")) {
            try {
                int value = Integer.valueOf(callbackJson.getString("p2p_downloaded_speed"));
                resourceNameTables.p2pDownloadedSpeed = value;
            } catch (NumberFormatException e) {
                resourceNameTables.p2pDownloadedSpeed = 0;
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        } else {
            errorCode = ErrorCode.PARSE_FIELD_ERROR.value;
        }
        
        if(callbackJson.has("download_complete")) {
            // This field is optional, so when the key is absent it keeps whatever
            // ResourceNameTables set. Boolean.valueOf never throws: only "true" in any letter case
            // gives true, and any other text gives false.
            resourceNameTables.downloadComplete = Boolean.valueOf(callbackJson.getString("download_complete"));
        }
        
        // This field and those after it are optional, so a missing key does not change the error
        // code. An unparsable float still stores 0 and reports PARSE_INT_VALUE_ERROR.
        if(callbackJson.has("converted_percentage")) {
            try {
                float value = Float.valueOf(callbackJson.getString("converted_percentage"));
                resourceNameTables.convertedPercentage = value;
            } catch (NumberFormatException e) {
                resourceNameTables.convertedPercentage = 0f;
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        }
        
        if(callbackJson.has("http_code")) {
            try {
                int value = Integer.valueOf(callbackJson.getString("http_code"));
                resourceNameTables.httpCode = value;
            } catch (NumberFormatException e) {
                resourceNameTables.httpCode = 0;
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        }
        
        // From here on, the string fields are copied as given when present and leave the error
        // code unchanged when absent.
        if(callbackJson.has("pcs_request_id")) {
            try {
                String value = callbackJson.getString("pcs_request_id");
                resourceNameTables.pcsRequestId = value;
            } catch (NumberFormatException e) {
                resourceNameTables.pcsRequestId = null;
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        }
        
        if(callbackJson.has("bs_request_id")) {
            try {
                String value = callbackJson.getString("bs_request_id");
                resourceNameTables.bsRequestId = value;
            } catch (NumberFormatException e) {
                resourceNameTables.bsRequestId = null;
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        }
        
        if(callbackJson.has("client_ip")) {
            try {
                String value = callbackJson.getString("client_ip");
                resourceNameTables.clientIp = value;
            } catch (NumberFormatException e) {
                resourceNameTables.clientIp = null;
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        }
        
        if(callbackJson.has("server_ip")) {
            try {
                String value = callbackJson.getString("server_ip");
                resourceNameTables.serverIp = value;
            } catch (NumberFormatException e) {
                resourceNameTables.serverIp = null;
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        }
        
        if(callbackJson.has("request_url")) {
            try {
                String value = callbackJson.getString("request_url");
                resourceNameTables.requestUrl = value;
            } catch (NumberFormatException e) {
                resourceNameTables.requestUrl = null;
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        }
        
        if (errorCode == -1) {
        	errorCode = ErrorCode.TASK_NOT_EXIST.value;
        }
        
        // onTaskInfo fires whenever task_id parsed, even when the error code signals a parse
        // problem. The client must check the ErrorCode before trusting resourceNameTables.
        this.callback.onTaskInfo(taskId, resourceNameTables, ErrorCode.fromInteger(errorCode));
    }
    
    
    /**
     * Parses key and value with the same rules as parseGetParameter, including last-failure-wins
     * for the error code. The result only goes to the log, and no client callback is made.
     */
    private void parseSetParameter(int error, JSONObject callbackJson) throws JSONException {
        int errorCode = error;
        String value = "";
        
        Key keyOfKey = Key.UNRESOLVED;
        
        if (callbackJson.has("key")) {
            try {
                int key = Integer.valueOf(callbackJson.getString("key"));
                keyOfKey = Key.fromInteger(key);
            } catch (NumberFormatException e) {
                keyOfKey = Key.UNRESOLVED;
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        } else {
            errorCode = ErrorCode.PARSE_FIELD_ERROR.value;
        }
        
        if (callbackJson.has("value")) {
            value = callbackJson.getString("value");
        } else {
            errorCode = ErrorCode.PARSE_FIELD_ERROR.value;
        }
        Logger2.e("parseSetParameter:" + keyOfKey.toString() + ":" + value + ";errorCode:" + errorCode);
    }
    /**
     * 解析P2P_GET_TASK_INFO的回调消息
     * @param error
     * @param callbackJson
     * @throws JSONException
     */
    private void parseP2pTaskInfo(int error, JSONObject callbackJson) throws JSONException {
        // fgid is mandatory, and a missing one ends in onError. The other fields are checked with
        // the same present/missing rules and last-failure-wins order as parseTaskInfo, and only
        // the resulting error code reaches the client.
        int errorCode = error;
        String fgid = callbackJson.getString("fgid");
        P2pTaskInfo p2pTaskInfo = new P2pTaskInfo();
        // 校验各个字段，值本身不写入P2pTaskInfo
        if(callbackJson.has("sl")) {
            try {
                Integer.valueOf(callbackJson.getString("sl"));
            } catch (NumberFormatException e) {
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        } else {
            errorCode = ErrorCode.PARSE_FIELD_ERROR.value;
        }
        
        if(callbackJson.has("pcs_error")) {
            try {
                Integer.valueOf(callbackJson.getString("pcs_error"));
            } catch (NumberFormatException e) {
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        } else {
            errorCode = ErrorCode.PARSE_FIELD_ERROR.value;
        }
        
        if(callbackJson.has("sys_errno")) {
            try {
                Integer.valueOf(callbackJson.getString("sys_errno"));
            } catch (NumberFormatException e) {
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        } else {
            errorCode = ErrorCode.PARSE_FIELD_ERROR.value;
        }
        
        if(callbackJson.has("file_size")) {
            try {
                Long.valueOf(callbackJson.getString("file_size"));
            } catch (NumberFormatException e) {
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        } else {
            errorCode = ErrorCode.PARSE_FIELD_ERROR.value;
        }
        
        if(callbackJson.has("downloaded_size")) {
            try {
                Long.valueOf(callbackJson.getString("downloaded_size"));
            } catch (NumberFormatException e) {
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        } else {
            errorCode = ErrorCode.PARSE_FIELD_ERROR.value;
        }
        
        if(callbackJson.has("p2p_downloaded_size")) {
            try {
                Long.valueOf(callbackJson.getString("p2p_downloaded_size"));
            } catch (NumberFormatException e) {
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        } else {
            errorCode = ErrorCode.PARSE_FIELD_ERROR.value;
        }
        
        if(callbackJson.has("http_download_speed")) {
            try {
                Integer.valueOf(callbackJson.getString("http_download_speed"));
            } catch (NumberFormatException e) {
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        } else {
            errorCode = ErrorCode.PARSE_FIELD_ERROR.value;
        }
        
        if(callbackJson.has("p2p_downloaded_speed")) {
            try {
                Integer.valueOf(callbackJson.getString("p2p_downloaded_speed"));
            } catch (NumberFormatException e) {
                errorCode = ErrorCode.PARSE_INT_VALUE_ERROR.value;
            }
        } else {
            errorCode = ErrorCode.PARSE_FIELD_ERROR.value;
        }
        
        if(callbackJson.has("download_complete")) {
            // Boolean.valueOf cannot fail, so download_complete never changes the error code.
            Boolean.valueOf(callbackJson.getString("download_complete"));
        }
        
        if (errorCode == -1) {
        	errorCode = ErrorCode.TASK_NOT_EXIST.value;
        }
        // The client receives the P2pTaskInfo constructed above, since none of the checked values
        // are stored in it.
        this.callback.onP2pTaskInfo(fgid, p2pTaskInfo, ErrorCode.fromInteger(errorCode));
    }
    
    /**
     * 回调消息中命令的枚举
     *
     */
    public static enum CallbackCommand {
        /**
         * RESP_BASE must stay first, because the constants below read RESP_BASE.value while they
         * are being constructed. A message command of 4096 resolves to RESP_BASE itself, which has
         * no handler and so produces the not-implemented onError.
         */
        RESP_BASE(4096),    // 底层回调类型的基数
        
        // 以下类型全为RESP_BASE + Operation.类型的值
        P2P_DELETE(Operation.P2P_DELETE.value + RESP_BASE.value),
        P2P_DELETE_TASK_AND_FILES(Operation.P2P_DELETE_TASK_AND_FILES.value + RESP_BASE.value),
        P2P_START(Operation.P2P_START.value + RESP_BASE.value),
        P2P_STOP(Operation.P2P_STOP.value + RESP_BASE.value),
        P2P_PAUSE(Operation.P2P_PAUSE.value + RESP_BASE.value),
        P2P_CREATE(Operation.P2P_CREATE.value + RESP_BASE.value),
        
        P2P_GET_TASK_INFO(Operation.P2P_GET_TASK_INFO.value + RESP_BASE.value),
        SET_PARAMETER(Operation.SET_PARAMETER.value + RESP_BASE.value),
        GET_PARAMETER(Operation.GET_PARAMETER.value + RESP_BASE.value),
        
        TASK_CREATE(Operation.TASK_CREATE.value + RESP_BASE.value),
        TASK_DELETE(Operation.TASK_DELETE.value + RESP_BASE.value),
        TASK_DELETE_TASK_AND_FILES(Operation.TASK_DELETE_TASK_AND_FILES.value + RESP_BASE.value),
        TASK_START(Operation.TASK_START.value + RESP_BASE.value),
        TASK_STOP(Operation.TASK_STOP.value + RESP_BASE.value),
        TASK_PAUSE(Operation.TASK_PAUSE.value + RESP_BASE.value),
        TASK_GET_TASK_INFO(Operation.TASK_GET_TASK_INFO.value + RESP_BASE.value),
        TASK_GET_PLAY_M3U8_PATH(Operation.TASK_GET_PLAY_M3U8_PATH.value + RESP_BASE.value),
        
        /**
         * UNRESOLVED is offset like the others. If its integer arrives in a message, it is handled
         * exactly like an unparsable command: one onError with the raw text.
         */
        UNRESOLVED(Operation.UNRESOLVED.value + RESP_BASE.value)
        ;
        
        private static final CallbackCommand[] CALLBACK_COMMAND_VALUES = values();    // 保存枚举值的数组
        /**
         * Filled once in the static block. If two constants ever share a value, the later one
         * overwrites the earlier, and fromInteger returns it.
         */
        private static final HashMap<Integer, CallbackCommand> MAP = new HashMap<Integer, CallbackCommand>();    // 保存int值和枚举的map
        
        // 用于存储P2P相关的命令
        public static final CallbackCommand[] P2P_COMMANDS = {
                P2P_CREATE,
                P2P_DELETE,
                P2P_DELETE_TASK_AND_FILES,
                P2P_START,
                P2P_STOP,
                P2P_PAUSE,
                P2P_GET_TASK_INFO
        };
        /**
         * Membership here decides whether handleCallbackMessage sends a command to
         * handleTaskCommand. A new TASK_ command needs both an entry here and a case there, or it
         * fires no callback.
         */
        public static final CallbackCommand[] TASK_COMMANDS = {
                TASK_CREATE,
                TASK_DELETE,
                TASK_DELETE_TASK_AND_FILES,
                TASK_START,
                TASK_STOP,
                TASK_PAUSE,
                TASK_GET_TASK_INFO
        };
        
        static {
            try {
                // Touching ErrorCode forces its class initialisation, including its own value map,
                // to run before this map is built.
                ErrorCode.values();
                for (CallbackCommand sc : CALLBACK_COMMAND_VALUES) {
                    MAP.put(sc.value, sc);
                }
            } catch (Exception e) {
                // A failure is only logged. MAP may then be only partly filled, and fromInteger
                // returns null for the missing values.
                Logger2.e(String.format("error intialize ErrorCode:%s;%s", ErrorCode.class, e.getMessage()));
            }
        }
        
        public int value;
        
        private CallbackCommand(int value) {
            this.value = value;
        }
        
        /**
         * Returns null for any integer without a constant, unlike ErrorCode and Key, which fall
         * back to an UNRESOLVED constant. handleCallbackMessage depends on == and List.contains
         * treating null as no match.
         */
        public static CallbackCommand fromInteger(int value) {
            return MAP.get(value);
        }
    }
    
    /**
     * 设置回调对象
     * @param callback_
     */
    public void setCallback(CallbackInterface callback_) {
        // Replaces any earlier callback. Passing null makes handleCallbackMessage drop messages
        // after logging them.
        this.callback = callback_;
    }
    /**
     * Folds 3, 5 and -1 to 0, which ErrorCode.fromInteger maps to SUCCESS. Every other code passes
     * through unchanged: 23 stays 23 and 100 stays 100.
     */
    public int convertErrorCode(int error) {
        if(error == 3
                || error == 5
                || error == -1) {
            return 0;
        }
        return error;
    }
}
