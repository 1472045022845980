/*
 * Names the parameter keys exchanged in get- and set-parameter messages, each with its integer
 * code. fromInteger turns an integer from a message into a constant by linear search over a cached
 * array.
 */
package com.telravo.library;

public enum Key {
    USER_ID( 0),                // 用户ID，PCS协议中的user_id
    MAX_CDN_DOWNLOAD_SPEED( 1), // 最大CDN下载速度
    MAX_TOTAL_DOWNLOAD_SPEED(2),// 最大总下载速度
    VIP_TRY( 3),                // 是否需要试用VIP功能
    DEVICE_MAC_ADDRESS( 4),     // 设备的MAC地址
    USER_COOKIE( 5),            // 用户的cookie
    SDK_VERSION( 6),            // SDK版本
    APP_DATA_PATH( 7),          // 应用内部的数据路径
    VIP_TRY_TOKEN( 8),          // VIP试用的token
    USER_AGENT( 9),             // 应用的USER_AGENT字段
    BDUSS(10),                  // 用户登陆BDUSS
    DEVICE_ID(11),              // 设备的ID号
    NETWORK_TYPE(12),           // 当前网络类型
    DEBUG_LOG_PATH(13),		    // debug日志路径
    APP_INFO(14),				// 应用信息
    DEBUG_MODE(15),			// debug和relase版本标识
    APP_DOWNLOAD_PATH(16),          // 下载专用路径
    MEMBERSHIP_TYPE(17),	//用户vip类型
    HTTP_SERVER_PORT(18),
    MAZU_ENABLE(19),
    SHENGKA_PARAM(20),
    EXTRA_URL_PARAMS(21),
    CONTROL_DOMAIN(22),		//控制域名设置,
    PCS_CONTROL_DOMAIN(23),     //PCS域名设置

    /**
     * UNRESOLVED is also the fallback for unmatched integers, so a message key of 100 and an
     * unknown key such as 50 look the same to the client.
     */
    UNRESOLVED(100);
    public int value;
    private Key(int v) {
        value = v;
    }
    // 按值查找，找不到时返回UNRESOLVED
    public static Key fromInteger(int v) {
        Key[] keyValues = KEY_VALUES;
        for (Key key : keyValues) {
            if (key.value == v) {
                return key;
            }
        }
        return UNRESOLVED;
    }
    
    /**
     * Cached once because values() returns a fresh array copy on every call. It is set during
     * class initialisation, which completes before any fromInteger call runs.
     */
    private final static Key[] KEY_VALUES = values();
}
