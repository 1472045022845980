/*
 * Maps the integer result codes carried in callback messages to named constants. A static map from
 * value to constant is built when the class initialises, and fromInteger looks codes up there. Any
 * value with no constant resolves to UNRESOLVED_ERROR. CallbackParser folds a few codes to 0,
 * converts each message's error code through this lookup, and passes the constant to the client.
 */
package com.telravo.library;

import java.util.HashMap;

/**
 * 接口相关的错误码
 *
 */
public enum ErrorCode {
    /**
     * SUCCESS is also the result for codes 3, 5 and -1, which CallbackParser.convertErrorCode
     * turns into 0 before the lookup.
     */
    SUCCESS(                     0), // 成功
    TASK_ERR_UNKNOWN(            1), // 未知错误
    USER_OPERATE_CANCEL(         2), // 用户主动取消
    TASK_ERR_TIMEOUT(           19), // 连接超时
    TASK_ERR_DISK_SPACE(        20), // 磁盘空间不足
    TASK_ERR_FILE(              21), // 文件读写错误
    TASK_ERR_CHECKSUM(          22), // 文件校验错误
    TASK_ERR_SOURCE_FAIL(       23), // 资源不存在
    TASK_ERR_RENAME_FAIL(       24), // 文件重命名错误
    TASK_ERR_FILESYSTEM_INCAPABLE(25), // 文件系统无法操作
    TASK_ERR_ALREADY_EXIST(     26), // 文件已存在

    TASK_ERR_PCS_FAIL(          27), // PCS API错误 标识
    TASK_ERR_PCS_BDUSS_INVALID( 28), // BDUSS_invalid
    TASK_ERR_PCS_USER_UNLOGIN(  29), // user_unlogin
    TASK_ERR_PCS_USER_UNAUTHORIZED(30), // user_unauthorized
    TASK_ERR_PCS_USER_UNEXIST(  31), // user_not_exist
    TASK_ERR_PCS_REQUEST_LINK_EXPIRED(  32), // 需要重新请求link
    TASK_ERR_PCS_FILE_NOT_EXIST(    33), // 文件不存在
    TASK_ERR_PCS_FILE_NOT_MATCH(    34), // 文件meta变更
    TASK_ERR_PCS_FILE_ILLEGAL(      35), // 文件非法
    TASK_ERR_PCS_FILE_INCOMPLETE(   36), // 文件未上传完整
    TASK_ERR_PCS_AUTHORIZED_ERR(    37), // 用户未授权，如禁制
    
    /**
     * The values skip 38, and 3 through 18 and 81 through 99 have no constants. Such codes resolve
     * to UNRESOLVED_ERROR unless convertErrorCode has already folded them to 0.
     */
    TASK_ERR_DLINK_ERROR(           39), // 获取下载链接错误，需要重试
    TASK_ERR_FILE_METAS_CHANGED(    40), // 原文件下载中(如Stop或Pause)文件发生变更，需要重新下载
    TASK_ERR_FS_ADD_FILE_FAILED(    41), // add_file失败
    TASK_ERR_M3U8_FAILED(           42), // m3u8生成失败
    TASK_ERR_M3U8_RW_FAILED(        43), // m3u8文件读写失败
    TASK_ERR_M3U8_PARSE_FAILED(     44), // m3u8解析失败
    TASK_ERR_ADD_CHECKSUM_FAILED(   45), // checksum添加失败
    TASK_ERR_DLINK_REFRESH_ERROR(   46), // 下载链接刷新失败
    TASK_ERR_OPEN_FAILED(           47), // 文件打开失败
    TASK_ERR_M3U8_SLICE_CHANGED(    48), // 视频有修改
    TASK_ERR_TS_URL_FAIL(           49), // ts 下载链接未生成
    
    TASK_ERR_PCS_HIT_ANTI_HOTLINKING(50),   //命中防盗链
    TASK_ERR_PCS_HOTLINKING_FORBIDDEN(51),  //防盗链禁止
    TASK_EER_PCS_HIT_ANTI_RAND_ERROR(52),   //防盗链随机串异常
    
    TASK_ERR_STREAMING_NOT_INTEGRITY(   53),	//视频文件不完整
    TASK_ERR_STREAMING_CONVERT_FAILED(   54),	//视频文件转码失败
    TASK_ERR_STREAMING_DURATION_TOO_LONG(   55),	//视频时长过长
    TASK_ERR_STREAMING_TS_CLEAN_UP(   56),	//需要清理ts
    TASK_ERR_STREAMING_VIDEO_NOT_SUPPORT(   57),	//视频不被支持
    TASK_ERR_STREAMING_CODE_RATE_NOT_SUPPORT(   58),	//视频码率不合法
    TASK_ERR_STREAMING_FILE_NOT_VIDEO(   59),	//文件不是一个视频
    TASK_ERR_STREAMING_OTHER_ERROR(   60),	//查询转码进度时，遇到其他错误，

    TASK_ERR_PCS_OPERATE_NOT_ALLOWED(61),
    TASK_ERR_PCS_PARAM_ERROR(62),
    TASK_ERR_PCS_FORMAT_NOT_SUPPORT(63),
    TASK_ERR_PCS_SIGN_ERROR(64),
    
    TASK_ERR_STREAMING_API_PARAM_ERROR(65),				//请求流式API的错误参数错误
    TASK_ERR_STREAMING_API_SAFEBOX_STOKEN_INVALID(66),	//请求流式API的错误safeebox_token检测错误
    TASK_ERR_STREAMING_API_ADVERTISMENT(67),			//广告错误
    TASK_ERR_STREAMING_PLAY_NO_AUTHORITY(68),			//无权播放,请购买会员
    TASK_ERR_STREAMING_SERVER_INTERNAL_ERROR(69),		//服务器内部错误
    TASK_ERR_STREAMING_NO_FSID(70),						//fsid错误，检测失败
    TASK_ERR_STREAMING_FILE_NOT_EXIST(71),				//文件不存在
    TASK_ERR_STREAMING_USER_NO_PERMISSION(72),			//用户无权限
    TASK_ERR_STREAMING_PCS_RETURN_406(73),				//PCS返回406
    TASK_ERR_STREAMING_MBOX_GROUP_NOT_EXIST(74),		//请求错误，此分组不存在
    TASK_ERR_STREAMING_MBOX_USER_NOT_IN_GROUP(75),		//请求错误，用户不在此群组
    TASK_ERR_STREAMING_MBOX_SHARE_NOT_EXIST(76),		//请求错误，此分享不存在，或有同名分享
    TASK_ERR_STREAMING_MBOX_SHARE_USER_NO_PERMISSION(77),					//用户没有该分享权限
    TASK_ERR_STREAMING_PCS_FREQUENCY_ERROR(78),				//请求频率错误
    TASK_ERR_STREAMING_QUERY_TIMEOUT(79),				//查询超时
    TASK_ERR_STREAMING_QUERY_ERROR_DATA(80),				//查询返回数据错误

    /**
     * CallbackParser substitutes 100 for a missing field and 101 for a non-numeric one. 103 is
     * what fromInteger returns for any code without a constant, such as 38 or 90.
     */
    PARSE_FIELD_ERROR(          100), // 字段解析错误
    PARSE_INT_VALUE_ERROR(      101), // 获取的值不是整数
    TASK_NOT_EXIST(             102), // 任务不存在
    UNRESOLVED_ERROR(           103), // 未解析
    ;
    
    public int value;
    /**
     * Filled in the static block below once all constants exist. The values are distinct, so each
     * code maps to exactly one constant.
     */
    private final static HashMap<Integer, ErrorCode> MAP = new HashMap<Integer, ErrorCode>();
    static {
        try {
            for (ErrorCode sc : values()) {
                MAP.put(sc.value, sc);
            }
        } catch (Exception e) {
            // After a failure here the map may be partial, and fromInteger then returns
            // UNRESOLVED_ERROR for every code that is missing.
            Logger2.e(String.format("error intialize ErrorCode:%s;%s", ErrorCode.class, e.getMessage()));
        }
    }
    private ErrorCode(int value) {
        this.value = value;
    }
    /**
     * For example, 26 gives TASK_ERR_ALREADY_EXIST, while 38, 81 or any negative value gives
     * UNRESOLVED_ERROR. The lookup never returns null.
     */
    public static ErrorCode fromInteger(int value) {
        ErrorCode ret = MAP.get(value);
        return ret == null ? UNRESOLVED_ERROR : ret;
    }
}
