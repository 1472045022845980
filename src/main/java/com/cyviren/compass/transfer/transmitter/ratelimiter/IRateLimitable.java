package com.cyviren.compass.transfer.transmitter.ratelimiter;

import android.util.Pair;

public interface IRateLimitable {
    /**
     * LIMITED_READ still allows limiting, but not for reads; checkLimit's pair carries the maximum
     * allowed length only when one is available.
     */
    enum State {
        /**
         * 不限速
         */
        UNLIMITED,
        /**
         * 可以限速
         */
        LIMITED,
        /**
         * 可以限速, 但不适用于读取操作
         */
        LIMITED_READ,
    }

    /**
     * 判断给定流量是否满足限速要求（是否允许发送/读取）
     *
     * @param bytesTransferredLen 将要传输的流量
     * @param isWrite             是否为写操作
     * @return 第一项指示状态, 第二项指示最大允许流量（如果可用）
     */
    Pair<State, Long> checkLimit(long bytesTransferredLen, boolean isWrite);

    /**
     * 设置限速的一些参数
     *
     * @param maxLength 最大流量
     */
    void setLimit(long maxLength);

    /**
     * 获取限速条件的key
     *
     * @return 限速条件的key
     */
    String getLimitKey();

    /**
     * 获取标志
     *
     * @return 标志名
     */
    String getLimitName();

    /**
     * 检测当前是否处于限速状态
     *
     * @return 如果处于限速状态, 返回true, 否则返回false
     */
    boolean isLimited();

    /** The speed limit the server located for the download: the limiter's limit from now on. */
    default void setSpeedLimit(long speedLimit) {
        setLimit(speedLimit);
    }

    /** The token that lets a limited download locate faster addresses, or null. */
    default String getToken() {
        return null;
    }

    /** The time stamp that goes with getToken, or null. */
    default String getTimeStamp() {
        return null;
    }
}
