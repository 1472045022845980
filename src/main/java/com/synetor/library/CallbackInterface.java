package com.synetor.library;

/**
 * Results name their call by a long or String id and report the outcome through ErrorCode. onError
 * gets only a message.
 */
public interface CallbackInterface {
    
    void onLongResult(long callId, ErrorCode error);
    void onLongDataResult(long callId, ResultData data, ErrorCode error);
    void onKeyResult(ErrorCode error, Key key, String value);
    void onStringLongResult(String callId, long result, ErrorCode error);
    void onStringResult(String callId, ErrorCode error);
    void onStringDataResult(String callId, ResponseData data, ErrorCode error);
    void onStringPairResult(String callId, String result, ErrorCode error);
    void onLongCallback(long callId, ErrorCode error);
    void onStringCallback(String callId, ErrorCode error);
    void onLongStatus(long status, ErrorCode error);
    void onStringStatus(String callId, ErrorCode error);
    void onLongDone(long callId, ErrorCode error);
    void onStringDone(String callId, ErrorCode error);
    void onLongEvent(long eventType, ErrorCode error);
    void onStringEvent(String eventType, ErrorCode error);
    void onStringNotice(String callId, ErrorCode error);
    void onError(String errorMessage);
}
