package com.jaldevel.drive.kernel.system;

import android.os.SystemClock;

import java.net.HttpURLConnection;

/**
 * 时间工具类
 */
public class TimeProvider {
    /**
     * server 时间和本地时间差值, -1为表示未initialize
     */
    private static long serverTimeOffset = -1;

    /**
     * 标识是否已经同步过时间
     */
    private static volatile boolean isServerTimeSynced = false;

    /**
     * 解析服务器时间
     *
     * @param connection http 连接
     * @return server 时间
     */

    private static long parseServerDate(HttpURLConnection connection) {
        if (connection != null) {
            // The Date header is parsed to epoch milliseconds. A missing or unparsable header
            // gives 0, which synchronize treats as a failed sync.
            return connection.getHeaderFieldDate("Date", 0);
        }
        return -1;
    }

    /**
     * 获取当前时间
     * 如果已同步过服务器时间，则使用服务器时间
     * 否则使用本地时间
     *
     * @return 当前时间
     */
    public static long getCurrentTime() {
        if (isServerTimeSynced) {
            // The offset is relative to elapsedRealtime, which is monotonic since boot, so later
            // changes to the device clock do not shift the result.
            return SystemClock.elapsedRealtime() + serverTimeOffset;
        } else {
            return System.currentTimeMillis();
        }
    }

    /** {@link #getCurrentTime()} under the names its callers use. */
    public static long currentTime() {
        return getCurrentTime();
    }

    public static long currentTimeMillis() {
        return getCurrentTime();
    }

    public static long getCurrentTimeMillis() {
        return getCurrentTime();
    }

    public static long now() {
        return getCurrentTime();
    }

    public static long getContext() {
        return getCurrentTime();
    }

    /**
     * 同步服务器时间
     *
     * @param connection http 连接
     */
    public static synchronized void synchronize(HttpURLConnection connection) {
        // Only the first successful sync is kept; later calls return at once.
        if (isServerTimeSynced) {
            return;
        }

        long serverDate = parseServerDate(connection);

        if (serverDate <= 0) {
            isServerTimeSynced = false;
            return;
        }

        final long time = System.currentTimeMillis();

        String offset = "Server 时间和本地时间差值为：" + (serverDate - time);

        // E.g. a server date of 1,000,000 with elapsedRealtime 40,000 gives an offset of 960,000.
        // When elapsedRealtime later reads 45,000, getCurrentTime returns 1,005,000.
        serverTimeOffset = serverDate - SystemClock.elapsedRealtime();
        isServerTimeSynced = true;
    }
}
